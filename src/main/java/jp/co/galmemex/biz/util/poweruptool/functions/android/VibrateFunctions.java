/*
 * Runs a one-shot vibration of a given length at the default amplitude and stops any vibration
 * when disposed.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Vibration.
 */
public class VibrateFunctions implements Disposable {
    private final Vibrator mVibrator;

    public VibrateFunctions(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * @param milliseconds how long to vibrate
     */
    @Invocable
    public void vibrate(int milliseconds) {
        // createOneShot throws IllegalArgumentException when milliseconds is zero or negative.
        mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @Override
    public void dispose() {
        // Stops a vibration still in progress when this object is disposed.
        mVibrator.cancel();
    }
}
