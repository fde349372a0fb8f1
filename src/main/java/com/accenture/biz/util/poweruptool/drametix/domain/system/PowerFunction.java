/*
 * Reboots the device through a PowerCtrl built from the given Context, and turns a nonzero
 * errorCode in the returned Bundle into a RuntimeException carrying errorMsg.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.system;

import android.content.Context;
import android.os.Bundle;

import com.drametix.api.power.PowerCtrl;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

public class PowerFunction implements Disposable {
    private final PowerCtrl mPowerCtrl;

    public PowerFunction(Context context){
        mPowerCtrl = new PowerCtrl(context);
    }

    public void systemReboot() {
        checkError(mPowerCtrl.WarmBoot());
    }

    /**
     * A Bundle without an errorCode key reads as 0 through getInt's default, so it counts as
     * success.
     */
    private void checkError(Bundle bundle) {
        if (bundle.getInt("errorCode") != 0) {
            throw new RuntimeException(bundle.getString("errorMsg"));
        }
    }

    @Override
    public void dispose() {

    }
}
