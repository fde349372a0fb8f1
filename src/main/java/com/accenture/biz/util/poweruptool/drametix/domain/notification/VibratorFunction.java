/*
 * Asks a scan service to turn vibration on or off for successful reads by broadcasting an Intent
 * through the given Context. It mirrors the buzzer control but uses its own action and extra name.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.notification;

import android.content.Context;
import android.content.Intent;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.R;

/**
 * Vibrator function.
 */
public class VibratorFunction implements Disposable {

    private static final String ACTION_VIBRATION = "drametix.scanservice.vibration";
    private static final int TYPE_SUCCESS = 1;

    private final Context mContext;

    public VibratorFunction(Context context) {
        mContext = context;
    }

    /**
     * Only type 1 passes the check; any other value throws with a localized message before an
     * Intent is built, and the flag goes out as the boolean extra "vibration".
     */
    public void setNotificationVibrator(int type, boolean enabled) {
        if (type != TYPE_SUCCESS) {
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_NOTIFICATION_001));
        }

        Intent intent = new Intent(ACTION_VIBRATION);
        intent.putExtra("vibration", enabled);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void dispose() {
    }
}
