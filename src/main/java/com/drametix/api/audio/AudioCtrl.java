package com.drametix.api.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IAudioCtrlAidl;

/**
 * <p>Audio Ctrl SDK</p>
 *
 * <p>Operation Results<p></br>
 * The AudioCtrl Class operation results will always return a Bundle,</br>
 * the content will contain two key-value pairs, BUNDLE_ERROR_CODE,BUNDLE_ERROR_MSG,</br>
 * the final operation result will be check BUNDLE_ERROR_CODE value is equal to RESULT_CODE_SUCCESS.</br>
 * If the BUNDLE_ERROR_CODE is error, please refer to the error message for BUNDLE_ERROR_MSG.
 */
public class AudioCtrl {

    /**
     * Intent action used to bind to the service in PKG_API_SERVICE.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.audio";
    /**
     * This package name is the bind target and also the name searched for by
     * checkAudioCtrlService.
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String TAG = "DrametixSDK";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    ///// aidl /////
    private static IAudioCtrlAidl AudioCtrlAidl;

    private static ServiceHandler mServiceHandler;
    private static Context mContext;
    /**
     * -1 means not yet checked, 1 means the package was found, 0 means not found. Being static,
     * the scan runs at most once per process.
     */
    private static int mServiceChecked = -1;

    /**
     * Only the application context is kept, so no Activity is held by the static field. The
     * handler is created by the first instance only. Later instances reuse it, including the
     * context it was built with.
     */
    public AudioCtrl(Context context) {
        mContext = context.getApplicationContext();
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        if (mServiceChecked == -1) {
            checkAudioCtrlService();
        }
    }

    /**
     * Scans installed packages for PKG_API_SERVICE and records the outcome in mServiceChecked.
     */
    private void checkAudioCtrlService() {
        if (mServiceChecked != -1) {
            //already check
            return;
        }

        boolean find = false;
        for (ApplicationInfo applicationInfo : mContext.getPackageManager().getInstalledApplications(0))
            if (applicationInfo.packageName.equals(PKG_API_SERVICE)) {
                find = true;
                break;
            }

        if (find) {
            Log.i(TAG,"AudioCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG,"AudioCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    private Bundle setBundleResult(int errorCode, String message) {
        Bundle oBundle = new Bundle();
        oBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        oBundle.putString(BUNDLE_ERROR_MSG, message);
        return oBundle;
    }

    /**
     * Every callback writes the shared static binder. Clearing it on disconnect or binding death
     * makes later calls return "AudioCtrlAidl is null." instead of calling a dead binder.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG,String.format("AudioCtrl, Service %s is connected", name.getShortClassName()));
                AudioCtrlAidl = IAudioCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG,String.format("AudioCtrl, Service %s is disconnected", name.getShortClassName()));
                AudioCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                AudioCtrlAidl = null;
            }
        };
    }

    /**
     * Looper.myLooper() is null on plain worker threads, so those pass. Only a thread whose looper
     * is the main looper throws.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread this returns false without binding. Callers ignore the result and carry
     * on with whatever binder is already cached.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }


    /**
     * Sets a default entered notification sound for system notifications.
     *
     * @param data - The full path to an audio file.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setDefaultNotificationSound(String data) {
        Log.i(TAG,"AudioCtrl, setDefaultNotificationSound(), data: " + data);
        Bundle result;
        // TextUtils.isEmpty is true for both null and "". The method returns here before binding,
        // so no ticket is taken.
        if (TextUtils.isEmpty(data)) {
            result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrl, setDefaultNotificationSound failed: data cannot be empty.");
            return result;
        } else {
            tryToBindService();
            // The ticket is released below on every path after this point. The catch turns
            // exceptions into a result instead of letting them escape.
            long ticket = mServiceHandler.getTicket();

            if (AudioCtrlAidl != null) {
                try {
                    Bundle aidlBundle = AudioCtrlAidl.setDefaultNotificationSound(data);
                    // Only the code and the message are copied; any other keys from the service
                    // are dropped. A missing errorCode key reads as 0, which equals
                    // RESULT_CODE_SUCCESS. A null bundle throws here and lands in the catch.
                    result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
                } catch (Exception e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setDefaultNotificationSound exception: %s", e.getMessage()));
                }

            } else {
                result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
            }

            mServiceHandler.releaseTicket(ticket);
            return result;
        }
    }

    /**
     * Sets a default entered ringtone sound.
     *
     * @param data - The full path to an audio file.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setRingtoneSound(String data) {
        Log.i(TAG,"AudioCtrl, setRingtoneSound(), data: " + data);
        Bundle result;
        if (TextUtils.isEmpty(data)) {
            result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrl, setRingtoneSound failed: data cannot be empty.");
            return result;
        } else {
            tryToBindService();
            long ticket = mServiceHandler.getTicket();

            if (AudioCtrlAidl != null) {
                try {
                    Bundle aidlBundle = AudioCtrlAidl.setRingtoneSound(data);
                    result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
                } catch (Exception e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setRingtoneSound exception: %s", e.getMessage()));
                }

            } else {
                result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
            }

            mServiceHandler.releaseTicket(ticket);
            return result;
        }
    }

    /**
     * The Dial Pad Touch Tones setting.
     *
     * @param enabled - Set to true to enable the Dial Pad Touch Tones setting.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setDialPadTouchTones(boolean enabled) {
        // There is no argument check, so binding is always attempted first.
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG,"AudioCtrl, setDialPadTouchTones(), enabled: " + enabled);
        Bundle result;

        if (AudioCtrlAidl != null) {
            try {
                Bundle aidlBundle = AudioCtrlAidl.setDialPadTouchTones(enabled);
                result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setDialPadTouchTones exception: %s", e.getMessage()));
            }

        } else {
            result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * The Sound on Touch setting.
     *
     * @param enabled - Set to true to provide sound for screen touches.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setTouchSound(boolean enabled) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG,"AudioCtrl, setTouchSound(), enabled: " + enabled);
        Bundle result;

        if (AudioCtrlAidl != null) {
            try {
                Bundle aidlBundle = AudioCtrlAidl.setTouchSound(enabled);
                result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setTouchSound exception: %s", e.getMessage()));
            }

        } else {
            result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Sets the device to vibrate on touch.
     *
     * @param enabled - Set to true to enable vibration on touch.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setVibrateOnTouch(boolean enabled) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG,"AudioCtrl, setVibrateOnTouch(), enabled: " + enabled);
        Bundle result;

        if (AudioCtrlAidl != null) {
            try {
                Bundle aidlBundle = AudioCtrlAidl.setVibrateOnTouch(enabled);
                result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setVibrateOnTouch exception: %s", e.getMessage()));
            }

        } else {
            result = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Set the audio type volumes.
     *
     * @param type - The volume types, support: AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM
     * @param volumeValue - The expected volume value, range: 0-100.
     * @return - Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setVolume(int type, int volumeValue) {
        Log.i(TAG,"AudioCtrl, setVolume(), type: " + type + ", volumeValue=" + volumeValue);
        Bundle oBundle;
        // type validate
        if (type < AudioManager.STREAM_RING || type > AudioManager.STREAM_ALARM) {
            oBundle = setBundleResult(RESULT_CODE_ERROR,"AudioCtrl, setVolume failed: type is out of range (2, 3, 4).");
            return oBundle;
        }

        // volume value validate
        if (volumeValue < 0 || volumeValue > 100) {
            oBundle = setBundleResult(RESULT_CODE_ERROR,"AudioCtrl, setVolume failed: volumeValue is out of range (0-100).");
            return oBundle;
        }

        // Validation happens before binding, so rejected input never takes a ticket.
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (AudioCtrlAidl != null) {
            try {
                Bundle aidlBundle = AudioCtrlAidl.setVolume(type, volumeValue);
                oBundle = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                oBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AudioCtrlAidl.setVolume exception: %s", e.getMessage()));
            }

        } else {
            oBundle = setBundleResult(RESULT_CODE_ERROR,"AudioCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return oBundle;
    }
}
