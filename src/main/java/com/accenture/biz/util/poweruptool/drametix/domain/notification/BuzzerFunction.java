/*
 * Asks a sound service to turn the success buzzer on or off by broadcasting an Intent through the
 * given Context; only one notification type is accepted, and dispose holds nothing to release.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.notification;

import android.content.Context;
import android.content.Intent;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.R;

/**
 * Buzzer function.
 */
public class BuzzerFunction implements Disposable {

    private static final String ACTION_SOUND = "drametix.scanservice.sound";
    private static final int TYPE_SUCCESS = 1;

    private final Context mContext;

    public BuzzerFunction(Context context) {
        mContext = context;
    }

    /**
     * Rejects every type but 1 before anything is built, so a bad type sends no broadcast; the
     * flag travels as the boolean extra "sound".
     */
    public void setNotificationBuzzer(int type, boolean enabled) {
        if (type != TYPE_SUCCESS) {
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_NOTIFICATION_001));
        }

        Intent intent = new Intent(ACTION_SOUND);
        intent.putExtra("sound", enabled);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void dispose() {
    }
}
