/*
 * Reflection wrapper around a hidden platform disk object. The constructor keeps the given object
 * only when its runtime class name is exactly android.os.storage.DiskInfo, and isSd and isUsb call
 * the methods of the same name on it.
 */
package com.drametix.api.file.helper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DiskInfoWrapper {
    private Object obj;
    private Class DiskInfo;

    public DiskInfoWrapper(Object init) {
        DiskInfo = null;
        try {
            this.DiskInfo = Class.forName("android.os.storage.DiskInfo");

            // The comparison is on the exact class name, so a subclass instance is also rejected
            // and obj stays null.
            if (init.getClass().getName().equals(this.DiskInfo.getName())) {
                this.obj = init;
            } else {
                Log.d("StageGO", "init is not DiskInfo, name = " + init.getClass().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isSd(){
        // obj is set only after the class lookup succeeds, so a null obj also covers a missing
        // DiskInfo class. Reflection failures are printed and reported as false.
        if (this.obj == null) return false;
        try {
            Method method = this.DiskInfo.getMethod("isSd");
            return (boolean)method.invoke(this.obj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isUsb(){
        if (this.obj == null) return false;
        try {
            Method method = this.DiskInfo.getMethod("isUsb");
            return (boolean)method.invoke(this.obj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
