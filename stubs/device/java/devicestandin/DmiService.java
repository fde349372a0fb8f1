package devicestandin;

import android.os.Bundle;

import com.drametix.dmiservice.IDmiAidl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's DMI service (package com.drametix.dmiservice, action
 * com.drametix.dmiservice.action.bind, class com.drametix.dmiservice.DmiService), not device code:
 * it keeps each I/O module's state under the module names this service uses (all enabled at
 * first) and refuses names it does not know; it keeps the lock screen type and its PIN or
 * password, and changes them only when the current type and PIN or password are given right.
 * DmiCtrl calls the module methods by reflection on this class, so it declares them itself.
 */
public class DmiService extends IDmiAidl.Stub {
    /** The I/O modules of this service, by name: 1 enabled, 0 disabled. */
    public final Modules modules = new Modules("dmiservice", "PhysicalKeyboard", "VirtualKeyboard",
            "Flashlight", "GPS", "Camera", "Touch", "USB", "UsbMtpMode", "WLAN", "WWAN", "Bluetooth");
    /** The lock screen type: None, Swipe, PIN or Password. */
    public String lockscreenType = "Swipe";
    /** The PIN or password of the lock screen, "" for None and Swipe. */
    public String lockscreenParam = "";

    /** The module table of a DMI binding, as both DMI stand-ins keep it. */
    public static class Modules {
        private final String standIn;
        private final Map<String, Integer> status = new LinkedHashMap<>();

        Modules(String standIn, String... names) {
            this.standIn = standIn;
            for (String name : names) {
                status.put(name, 1);
            }
        }

        /** The module's state, or null when the binding has no such module. */
        public synchronized Integer get(String module) {
            return status.get(module);
        }

        synchronized Bundle set(String call, String module, int value) {
            DeviceStandIns.log(standIn, call + "(" + module + ")");
            if (!status.containsKey(module)) {
                return unknown(module);
            }
            status.put(module, value);
            Bundle reply = new Bundle();
            reply.putBoolean("Result", true);
            reply.putString("Message", "");
            return reply;
        }

        synchronized Bundle status(String module) {
            DeviceStandIns.log(standIn, "GetModuleStatus(" + module + ")");
            if (!status.containsKey(module)) {
                return unknown(module);
            }
            Bundle reply = new Bundle();
            reply.putBoolean("Result", true);
            reply.putInt("Status", status.get(module));
            reply.putString("Message", "");
            return reply;
        }

        private static Bundle unknown(String module) {
            Bundle reply = new Bundle();
            reply.putBoolean("Result", false);
            reply.putString("Message", "module " + module + " is not supported");
            return reply;
        }
    }

    @Override
    public Bundle EnableModule(String module) {
        return modules.set("EnableModule", module, 1);
    }

    @Override
    public Bundle DisableModule(String module) {
        return modules.set("DisableModule", module, 0);
    }

    @Override
    public Bundle GetModuleStatus(String module) {
        return modules.status(module);
    }

    private static Bundle lockscreenReply(int result, String message) {
        Bundle reply = new Bundle();
        reply.putInt("Result", result);
        reply.putString("Message", message);
        return reply;
    }

    @Override
    public synchronized Bundle LockscreenGetType() {
        DeviceStandIns.log("dmiservice", "LockscreenGetType()");
        Bundle reply = lockscreenReply(0, "");
        reply.putString("Type", lockscreenType);
        return reply;
    }

    @Override
    public synchronized Bundle LockscreenSetType(String newType, String newParam, String curType, String curParam) {
        DeviceStandIns.log("dmiservice", "LockscreenSetType(" + newType + ", " + curType + ")");
        boolean secret = lockscreenType.equals("PIN") || lockscreenType.equals("Password");
        if (!curType.equals(lockscreenType) || (secret && !lockscreenParam.equals(curParam))) {
            return lockscreenReply(1, "current lock screen does not match");
        }
        lockscreenType = newType;
        lockscreenParam = newType.equals("PIN") || newType.equals("Password") ? newParam : "";
        return lockscreenReply(0, "");
    }
}
