/*
 * Reads the battery charge as a percent from the sticky battery broadcast each time it is asked,
 * returning -1 when the broadcast or its level and scale values cannot be used.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Battery state.
 */
public class PowerFunctions implements Disposable {
    private final Context mContext;

    public PowerFunctions(Context context) {
        mContext = context;
    }

    /**
     * @return battery level in percent, from the sticky ACTION_BATTERY_CHANGED; -1 when unknown
     */
    @Invocable
    public int getBatteryLevel() {
        // A null receiver only returns the last sticky broadcast; nothing stays registered.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A scale of zero is rejected here, so the division below cannot divide by zero.
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Integer division truncates: level 149 with scale 200 gives 74.
        return level * 100 / scale;
    }

    @Override
    public void dispose() {
    }
}
