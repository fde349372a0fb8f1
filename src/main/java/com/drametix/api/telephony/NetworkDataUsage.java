/*
 * Holds one app's network traffic totals: a uid, a label, and separate received and sent byte
 * counts for Wi-Fi and mobile. It converts these to and from JSON text. toJson writes the six
 * fields under fixed keys that fromJson reads back, and convertToUsageList applies fromJson to a
 * list of such strings.
 */
package com.drametix.api.telephony;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDataUsage {

    private int uid;
    private String appLabel;
    private long wifiRxBytes;
    private long wifiTxBytes;
    private long mobileRxBytes;
    private long mobileTxBytes;

    /**
     * Argument order is mobile before Wi-Fi, unlike the JSON key order; fromJson passes its values
     * in this order.
     */
    public NetworkDataUsage(int uid, String appLabel, long mobileRxBytes, long mobileTxBytes, long wifiRxBytes, long wifiTxBytes) {
        this.uid = uid;
        this.appLabel = appLabel;
        this.mobileRxBytes = mobileRxBytes;
        this.mobileTxBytes = mobileTxBytes;
        this.wifiRxBytes = wifiRxBytes;
        this.wifiTxBytes = wifiTxBytes;
    }

    /**
     * Leaves all counts at 0 and the label null, to be filled through the setters.
     */
    public NetworkDataUsage() {

    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("appLabel", appLabel);
            jsonObject.put("wifiRxBytes", wifiRxBytes);
            jsonObject.put("wifiTxBytes", wifiTxBytes);
            jsonObject.put("mobileRxBytes", mobileRxBytes);
            jsonObject.put("mobileTxBytes", mobileTxBytes);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static NetworkDataUsage fromJson(String sJson) {
        try {
            JSONObject jObject = new JSONObject(sJson);
            // The opt getters give 0 or an empty string for missing or unconvertible keys, so a
            // partial object still yields an instance; for example {"uid":1000} gives uid 1000 and
            // every byte count 0.
            int uid = jObject.optInt("uid");
            String appLabel = jObject.optString("appLabel");
            long wifiRxBytes = jObject.optLong("wifiRxBytes");
            long wifiTxBytes = jObject.optLong("wifiTxBytes");
            long mobileRxBytes = jObject.optLong("mobileRxBytes");
            long mobileTxBytes = jObject.optLong("mobileTxBytes");

            return new NetworkDataUsage(uid, appLabel, mobileRxBytes, mobileTxBytes, wifiRxBytes, wifiTxBytes);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * A null list gives an empty list, and strings that fromJson cannot parse are skipped. The
     * result can therefore be shorter than the input: three strings with one malformed give two
     * entries.
     */
    public static ArrayList<NetworkDataUsage> convertToUsageList(ArrayList<String> networkList) {
        ArrayList<NetworkDataUsage> mUsageList = new ArrayList<>();
        if (networkList != null) {
            for (String network : networkList) {
                NetworkDataUsage mUsage = NetworkDataUsage.fromJson(network);
                if (mUsage != null)
                    mUsageList.add(mUsage);
            }
        }
        return mUsageList;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public long getWifiRxBytes() {
        return wifiRxBytes;
    }

    public void setWifiRxBytes(long wifiRxBytes) {
        this.wifiRxBytes = wifiRxBytes;
    }

    public long getMobileRxBytes() {
        return mobileRxBytes;
    }

    public void setMobileRxBytes(long mobileRxBytes) {
        this.mobileRxBytes = mobileRxBytes;
    }

    public long getMobileTxBytes() {
        return mobileTxBytes;
    }

    public void setMobileTxBytes(long mobileTxBytes) {
        this.mobileTxBytes = mobileTxBytes;
    }

    public long getWifiTxBytes() {
        return wifiTxBytes;
    }

    public void setWifiTxBytes(long wifiTxBytes) {
        this.wifiTxBytes = wifiTxBytes;
    }
    
}
