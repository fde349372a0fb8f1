/*
 * Gathers the buzzer and vibrator controls behind one object whose two setters are marked
 * Invocable. Each setter passes its arguments unchanged to the matching function object, and both
 * objects are built from the same Context in the constructor. dispose releases both in turn.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.notification;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Notification facade.
 */
public class NotificationFacade implements Disposable {

    private final BuzzerFunction mBuzzerFunction;
    private final VibratorFunction mVibratorFunction;

    public NotificationFacade(Context context) {
        mBuzzerFunction = new BuzzerFunction(context);
        mVibratorFunction = new VibratorFunction(context);
    }

    @Invocable
    public void setNotificationBuzzer(int type, boolean enabled) {
        // An unsupported type raises IllegalArgumentException from the function object, and it is
        // not caught here.
        mBuzzerFunction.setNotificationBuzzer(type, enabled);
    }

    @Invocable
    public void setNotificationVibrator(int type, boolean enabled) {
        mVibratorFunction.setNotificationVibrator(type, enabled);
    }

    @Override
    public void dispose() {
        // Disposes the buzzer first, then the vibrator; both dispose methods are empty, so the
        // order has no effect.
        mBuzzerFunction.dispose();
        mVibratorFunction.dispose();
    }
}
