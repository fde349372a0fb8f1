/*
 * Sets and reads the volume index of the music stream through AudioManager, acting at once with no
 * state kept apart from the service handle.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.media.AudioManager;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Volume of the music stream.
 */
public class SoundFunctions implements Disposable {
    private final AudioManager mAudioManager;

    public SoundFunctions(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param volume music stream volume index
     */
    @Invocable
    public void setVolume(int volume) {
        // Flags 0 means no volume UI is shown and no sound is played on change; the valid index
        // range depends on the device's maximum for the stream.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * @return music stream volume index
     */
    @Invocable
    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void dispose() {
    }
}
