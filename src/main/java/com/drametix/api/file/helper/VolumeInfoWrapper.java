/*
 * Reflection wrapper that only yields a volume's disk. The constructor keeps the given object when
 * its class name is exactly android.os.storage.VolumeInfo. getDiskInfoByVolume then calls getDisk
 * on it and wraps any non-null result in a DiskInfoWrapper.
 */
package com.drametix.api.file.helper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class VolumeInfoWrapper {
    private Object obj = null;
    private Class VolumeInfo = null;

    public VolumeInfoWrapper(Object init) {
        try {
            VolumeInfo = Class.forName("android.os.storage.VolumeInfo");

            // A null input leaves obj null, so getDiskInfoByVolume returns null without any
            // reflection.
            if(init == null){
                return;
            }

            if (init.getClass().getName().equals(VolumeInfo.getName())) {
                this.obj = init;
            }else{
                Log.d("StageGO", "not VolumeInfo, name is " + init.getClass().getName());
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public DiskInfoWrapper getDiskInfoByVolume(){
        // A missing class, a rejected object, a null disk or any reflection error all end in null.
        if(VolumeInfo != null && obj != null){

            try {
                Method method = VolumeInfo.getMethod("getDisk");
                Object result = method.invoke(obj);
                if(result != null){
                    return new DiskInfoWrapper(result);
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return null;
    }
}
