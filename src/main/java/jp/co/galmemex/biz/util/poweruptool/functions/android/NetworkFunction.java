/*
 * Reports whether the device has a connected active network, taken from ConnectivityManager at
 * each call, with nothing cached between calls.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Network state.
 */
public class NetworkFunction implements Disposable {
    private final ConnectivityManager mConnectivityManager;

    public NetworkFunction(Context context) {
        // The service is looked up once and kept for every later query.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return whether the active network is connected
     */
    @Invocable
    public boolean isNetworkConnected() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, and the method returns false rather than
        // throwing.
        return info != null && info.isConnected();
    }

    @Override
    public void dispose() {
    }
}
