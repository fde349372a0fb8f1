/*
 * Wraps the platform WifiManager so Wi-Fi can be switched and its state read through two
 * @Invocable methods. The manager is looked up once, through the application context, in the
 * constructor, and both methods reuse it. dispose releases nothing.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Wi-Fi switch.
 */
public class WifiFunctions implements Disposable {
    private final WifiManager mWifiManager;

    public WifiFunctions(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @param enabled true to turn Wi-Fi on
     */
    @Invocable
    public void setWifiEnabled(boolean enabled) {
        mWifiManager.setWifiEnabled(enabled);
    }

    /**
     * @return whether Wi-Fi is on
     */
    @Invocable
    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    @Override
    public void dispose() {
    }
}
