/*
 * Exposes reboot as an @Invocable entry point that delegates to its own PowerFunction, and passes
 * dispose on to it so both share one lifetime.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.system;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

public class SystemFacade implements Disposable {
    private final PowerFunction mPowerFunction;

    public SystemFacade(Context context) {
        mPowerFunction = new PowerFunction(context);
    }

    /**
     * Reboot System<br>
     */
    @Invocable
    public void systemReboot() {
        // Failures reach the caller as the RuntimeException thrown by PowerFunction.
        mPowerFunction.systemReboot();
    }

    @Override
    public void dispose() {
        mPowerFunction.dispose();
    }
}
