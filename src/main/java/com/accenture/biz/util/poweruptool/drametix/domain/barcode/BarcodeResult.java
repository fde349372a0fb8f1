/*
 * Holds one scan result as a type code, decoded text and raw bytes, and turns it into a JSON
 * object for return to clients.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

/**
 * barcode scan result with JSON conversion.
 */
public final class BarcodeResult {
    private static final String TAG = "DRAMETIX_DEVICECONTROL";
    private final int type;
    private final String data;
    private final byte[] rawdata;

    public BarcodeResult(final int type, final String data, final byte[] rawdata){
        this.type = type;
        this.data = data;
        this.rawdata = rawdata;
    }

    public int getType(){
        return this.type;
    }

    public byte[] getRawdata(){
        return this.rawdata;
    }

    public String getData(){
        return this.data;
    }

    public JSONObject toJSON(){
        JSONObject result;

        try{
            result = new JSONObject();
            // The type is written as a string, so type 13 becomes "13"; the raw bytes go out as
            // Base64 with NO_WRAP, which keeps the value free of line breaks.
            result.put("type", String.valueOf(this.type));
            result.put("data", this.data);
            result.put("rawdata", Base64.encodeToString(this.rawdata, Base64.NO_WRAP));
        }catch(Exception e){
            Log.e(TAG, "toJSON failed", e);
            result = new JSONObject();
        }
        return result;
    }

}
