/*
 * Exposes symbology enabling and charset selection as Invocable methods. Each delegates unchanged
 * to one SymbologyFunction built from the Context given at construction, and dispose forwards to
 * it.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.scan_config;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Scan config facade.
 */
public class ScanConfigFacade implements Disposable {

    private final SymbologyFunction mSymbologyFunction;

    public ScanConfigFacade(Context context) {
        mSymbologyFunction = new SymbologyFunction(context);
    }

    @Invocable
    public void setBarcodeEnabled(int symbology, boolean enabled) {
        // This may return without effect while a continuous or collection scan is active, or throw
        // for an unknown symbology code.
        mSymbologyFunction.setBarcodeEnabled(symbology, enabled);
    }

    @Invocable
    public void setCharsetEncoding(String charset) {
        mSymbologyFunction.setCharsetEncoding(charset);
    }

    @Override
    public void dispose() {
        mSymbologyFunction.dispose();
    }
}
