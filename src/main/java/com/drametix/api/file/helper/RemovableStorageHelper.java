/*
 * Classifies removable storage volumes as USB or SD card by mapping each volume uuid to hidden
 * platform objects through reflection. StorageManager's findVolumeByUuid gives a VolumeInfo,
 * wrapped by VolumeInfoWrapper, and its disk is wrapped by DiskInfoWrapper, which answers isUsb or
 * isSd. The uuid lookups skip volumes that are not removable and return the first match. They
 * return null when nothing matches or no StorageManager is available. SD-type disks are further
 * split by whether the uuid contains "flash".
 */
package com.drametix.api.file.helper;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.drametix.api.machine.Machine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

class RemovableStorageHelper {
    public static boolean usbOtgExists(Context context) {
        Log.d("StageGO", "#usbOtgExists");
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (manager != null) {
            // Returns true as soon as the UsbManager's device map holds any entry. A null manager
            // or an empty map gives false.
            if (manager.getDeviceList().values().iterator().hasNext()) {
                return true;
            }
        }

        return false;
    }

    public static String getUsbUuid(Context context) {

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }

        List<StorageVolume> stores  = storageManager.getStorageVolumes();

        if (stores.isEmpty()) {
            return null;
        }

        String usbUUID = null;
        for(StorageVolume sv : stores) {
            // The first removable volume whose disk reports USB wins, so with two USB drives the
            // one earlier in the volume list is returned.
            if(!sv.isRemovable()) {
                continue;
            }

            if(isUsb(context, sv.getUuid())){
                usbUUID = sv.getUuid();
                break;
            }
        }

        return usbUUID;
    }

    public static String getSdCardUuid(Context context){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null){
            return null;
        }

        List<StorageVolume> stores = storageManager.getStorageVolumes();

        if(stores.isEmpty()){
            return null;
        }

        String sdCardUUID = null;

        for(StorageVolume sv: stores){
            if(!sv.isRemovable()){
                continue;
            }

            if(isSdCard(context, sv.getUuid())){
                sdCardUUID = sv.getUuid();
                break;
            }
        }

        return sdCardUUID;
    }

    public static boolean isSdCard(Context context, String uuid){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        DiskInfoWrapper diskInfoWrapper = getDiskInfoWrapper(storageManager, uuid);

        if(diskInfoWrapper == null){
            return false;
        }

        // An SD-type disk counts as a card only if its lower-cased uuid lacks "flash".
        // isFlashStorage applies the opposite test.
        if (!diskInfoWrapper.isSd()){
            return false;
        }

        // exclude flash storage
        return !uuid.toLowerCase().contains("flash");
    }

    public static boolean isFlashStorage(Context context, StorageVolume sv){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // When this Machine flag is set, the decision rests only on the volume's description
        // containing "flash", with no disk lookup.
        if(Machine.HT730){
            return sv.getDescription(context).toLowerCase().contains("flash");
        }

        String uuid = sv.getUuid();

        DiskInfoWrapper diskInfoWrapper = getDiskInfoWrapper(storageManager, uuid);

        if(diskInfoWrapper == null){
            return false;
        }

        if (!diskInfoWrapper.isSd()){
            return false;
        }

        // has flash in uuid string
        return  uuid.toLowerCase().contains("flash");
    }

    public static boolean isUsb(Context context, String uuid){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // A uuid that does not resolve to a disk counts as not USB. The lookup runs twice, once
        // for this check and again for the query.
        if(getDiskInfoWrapper(storageManager, uuid) == null){
            return false;
        }

        return getDiskInfoWrapper(storageManager, uuid).isUsb();
    }

    private static DiskInfoWrapper getDiskInfoWrapper(StorageManager sm, String uuid){
        try {
            Class storageClass = sm.getClass();

            // hidden API: StorageManager#findVolumeByUuid(String) returns a VolumeInfo
            Method method = storageClass.getMethod("findVolumeByUuid",String.class);
            // A null result means no volume has this uuid. Reflection errors are printed and also
            // give null, so callers treat both cases as unknown storage.
            Object result = method.invoke(sm, uuid);

            if(result == null){
                Log.d("StageGO", "getDiskInfoWrapper result = null");
                return null;
            }

            VolumeInfoWrapper volumeInfoWrapper = new VolumeInfoWrapper(result);
            return volumeInfoWrapper.getDiskInfoByVolume();


        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }


        return null;
    }
}
