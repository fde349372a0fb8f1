package com.drametix.api.dmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.machine.Machine;
import com.drametix.api.util.ServiceHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The DmiCtrl class provides functions to manage device I/O modules on a Drametix device.
 *<p>
 * A Drametix device has various I/O modules such as keyboard, GPS and so on.
 * The DmiCtrl class includes 2 functions called DCMO_Get and DCMO_Set, which can be used to check
 * or change a status of the I/O modules.
 *</p><p>
 * For example, if I want to check Physical Keyboard status then:
 * 'Bundle info = DCMO_Get(DMI_PHYSICAL_KEYBOARD);
 * if(info.getInt(DmiCtrl.BUNDLE_ERROR_CODE) == DmiCtrl.RESULT_CODE_SUCCESS)
 *      {
 *         if(info.getBoolean(DmiCtrl.KEY_RESULT)==true) // Result of calling DCMO_Get()
 *           {
 *              if(info.getInt(KEY_STATUS) == DmiCtrl.ENABLE)  //Check the enable status.
 *                 TextView textView = (TextView)findViewById(R.id.textView);
 *                 textView.setText("Physical Keyboard is enabled");
 *           }
 * }
 * </p>
 * <p>
 * if I want to enable Physical Keyboard then:
 * <p>
 * Bundle info = DCMO_Set(DMI_PHYSICAL_KEYBOARD, DmiCtrl.ENABLE);
 * if(info.getInt(DmiCtrl.BUNDLE_ERROR_CODE) == DmiCtrl.RESULT_CODE_SUCCESS)
 *      {
 *          if(info.getBoolean(DmiCtrl.KEY_RESULT)==true) // Result of calling DCMO_Set()
 *           {
 *              String msg = info.getString(KEY_MESSAGE); //Get the information.
 *              TextView textView = (TextView)findViewById(R.id.textView);
 *              textView.setText(msg);
 *           }
 * }
 * </p>
 */

public class DmiCtrl {
    /**
     * return code of running a function successfully.
     */
    public static final int RESULT_CODE_SUCCESS  = 0;
    /**
     * return code of running a function without successfully.
     */
    public static final int RESULT_CODE_ERROR  = 1;
    /**
     * Disable module.
     */
    public static final int DISABLE  = 0;
    /**
     * Enable module.
     */
    public static final int ENABLE = 1;
    /**
     * Module is not supported in this model.
     */
    public static final int NOT_SUPPORT = 2;

    /**
     * Name of Physical keyboard.
     */
    public static final String DMI_PHYSICAL_KEYBOARD  = "PhysicalKeyboard";
    /**
     * Name of Virtual keyboard.
     */
    public static final String DMI_VIRTUAL_KEYBOARD  = "VirtualKeyboard";
    /**
     * Name of Flashlight.
     */
    public static final String DMI_FLASHLIGHT = "Flashlight";
    /**
     * Name of Doze mode.
     */
    public static final String DMI_DOZE_MODE = "DozeMode";
    /**
     * Name of GPS module.
     */
    public static final String DMI_GPS = "GPS";
    /**
     * Name of Camera.
     */
    public static final String DMI_CAMERA = "Camera";
    /**
     * Name of touch screen.
     */
    public static final String DMI_TOUCH = "Touch";
    /**
     * Name of USB.
     */
    public static final String DMI_USB = "USB";
    /**
     * Name of USB MTP mode.
     */
    public static final String DMI_USB_MTP_MODE = "UsbMtpMode";
    /**
     * Name of WLAN.
     */
    public static final String DMI_WLAN = "WLAN";
    /**
     * Name of WWAN.
     */
    public static final String DMI_WWAN = "WWAN";
    /**
     * Name of Bluetooth.
     */
    public static final String DMI_BLUETOOTH = "Bluetooth";

    public static final String KEY_STATUS = "Status";
    public static final String KEY_RESULT = "Result";
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_MODULE = "Module";

    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";


    //OLD
    private static final String DMI_PHYSICAL_KEYBOARD_OLD  = "keyboard";
    private static final String DMI_VIRTUAL_KEYBOARD_OLD  = "ime";
    private static final String DMI_FLASHLIGHT_OLD = "flash";
    private static final String DMI_GPS_OLD = "gps";
    private static final String DMI_USB_OLD = "usb";
    private static final String DMI_USB_MTP_MODE_OLD = "usb_mtp_mode";




    //API_SERVICE variables
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = PKG_API_SERVICE + ".action.dmi";


    private static final String PKG_API_SERVICE_NEW_DMI = "com.drametix.dmiservice";
    private static final String ACTION_BIND_SERVICE_NEW_DMI = PKG_API_SERVICE_NEW_DMI + ".action.bind";
    private static final String CLS_API_SERVICE_NEW_DMI = PKG_API_SERVICE_NEW_DMI + ".DmiService";

    private static final String ACTION_BIND_SERVICE_DCMO = PKG_API_SERVICE + ".action.Dcmo";


    private static final Object DmiCtrlLock =  new Object();

    private Context mContext;
    private static ServiceHandler mServiceHandler;

    private static ServiceHandler mDmiServiceHandler;
    private static ServiceHandler mDmServiceHandler;

    static DMIAIDL dmiAIDL;
    static DMIAIDL dmAIDL;

    private static final String TAG = "DrametixSDK";

    private static boolean NewPackageFlag=false;


    /**
     * Constructs a DmiCtrl object.
     * @param context A context of an app that uses the DmiCtrl. The context is returned from an app.
     */
    public DmiCtrl(Context context) {
        // The handlers below are static and outlive this object, so only the application context
        // is kept.
        mContext = context.getApplicationContext();
            // Handlers are created once per process and shared by all instances; later
            // constructions reuse whatever the first one built.
            if(Machine.WD200)
            {
                if (mDmiServiceHandler == null) {
                    mDmiServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE_NEW_DMI, ACTION_BIND_SERVICE_NEW_DMI, createDMIServiceConnectionCallback(false));
                }
            }
            else if (Machine.HT730)
            {
                if (mDmiServiceHandler == null) {
                    mDmiServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE_NEW_DMI, ACTION_BIND_SERVICE_NEW_DMI, createDMIServiceConnectionCallback(false));
                }
            }
            else
            {
                // Recomputed on each construction on other models and left untouched on WD200 and
                // HT730. correctItemName reads it, so it decides which item names are sent.
                NewPackageFlag = checkPkgExist(PKG_API_SERVICE_NEW_DMI);
                if (mDmiServiceHandler == null)
                    if (NewPackageFlag)
                    {
                        Log.i(TAG, "DmiCtrl, com.drametix.dmiservice is Exist...");
                        ComponentName componentName = new ComponentName(PKG_API_SERVICE_NEW_DMI,CLS_API_SERVICE_NEW_DMI);
                        mDmiServiceHandler = new ServiceHandler(mContext, componentName, ACTION_BIND_SERVICE_NEW_DMI, createDMIServiceConnectionCallback(false));
                    }
                    else
                    {
                        mDmiServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createDMIServiceConnectionCallback(false));
                    }
            }
            // Always bound to the dmservice package, whichever handler was chosen above.
            if (mDmServiceHandler == null) {
                mDmServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createDMIServiceConnectionCallback(true));
            }
    }

    // Check Package is Exist
    private boolean checkPkgExist(String pkgApiService){
        PackageManager pkgManager = mContext.getPackageManager();
        boolean b = false;
        // Use try{}.. catch(){} to check if PackageManager return package information.
        try {
            PackageInfo info = pkgManager.getPackageInfo(pkgApiService, 0);
            if(info != null){
                return true;
            }
        } catch (Exception e) {
        }
        // If try {}.. catch(){} cannot find package information. It will return all packages installed to get list.
        // and compare with list.
        List<String> packageNames = getAllInstalledPkgNameList();
        if(packageNames.contains(pkgApiService)){
            return true;
        }
        return b;
    }

    /**
     * Every app returned by getInstalledApplications is kept, since all three flag branches add
     * it. The branches only separate updated system apps, system apps and normal apps. Entries
     * with an empty package name are skipped.
     */
    private List<String> getAllInstalledPkgNameList(){
        List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> packages_ = new ArrayList<ApplicationInfo>();
        // Check packages has 3 flags: ap.flags & ApplicationInfo.FLAG_SYSTEM: system APP(SystemApp & normal SystemApp), ap.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP:Updated normal SystemApp.
        for (ApplicationInfo ap : packages) {
            // Updated SystemApp.
            if ((ap.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                packages_.add(ap);
            } else {// not updated SystemApp. ex: SystemApp & normal Apps.
                if ((ap.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    packages_.add(ap); // SystemApp
                } else {
                    // 通常的App
                    packages_.add(ap);
                }
            }

        }
        List<String> packageNames = new ArrayList<String>();
        for (ApplicationInfo ap_ : packages_) {

            try {
                if(!ap_.packageName.equals("")){packageNames.add(ap_.packageName);}        // Add package to the list.
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        // return list
        return packageNames;
    }


    /**
     * Set result of this function.
     * @param errorCode RESULT_CODE_SUCCESS and RESULT_CODE_ERROR.
     * @param errorMsg Information from result of this function.
     * @return A new bundle containing a mapping from keys.
     * @see BUNDLE_ERROR_CODE
     * @see BUNDLE_ERROR_MSG
     */
    private Bundle setBundleResult(int errorCode, String errorMsg)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * Set result of this function.
     * @param bundle A bundle object by AIDL return.
     * @param errorCode RESULT_CODE_SUCCESS and RESULT_CODE_ERROR.
     * @param errorMsg Information from result of this function.
     * @return A collection of bundles with key names pair.
     * @see BUNDLE_ERROR_CODE
     * @see BUNDLE_ERROR_MSG
     */
    private Bundle setBundleResult(Bundle bundle, int errorCode, String errorMsg)
    {
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    Method findMethod(Class<?> clazz, String name) {
        Method[] allMethods = clazz.getDeclaredMethods();
        for (Method method : allMethods) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Builds the interface by reflection from the binder's descriptor, so the descriptor must name
     * a class on this app's classpath with a nested Stub. If no Stub is found, findMethod gets
     * null and throws, and the catch returns null. Each connection gets a DMIAIDL of its own.
     */
    DMIAIDL convertToAIDLFunc(IBinder service) {
        try {
            String desc = service.getInterfaceDescriptor();  //get interface of AIDL
            Class<?> clazz = Class.forName(desc);   //Class of remote service interface
            Class<?>[] subClasses = clazz.getDeclaredClasses();
            Class<?> clsStub = null;
            for (Class<?> sc : subClasses) {
                if (sc.getSimpleName().equals("Stub")) {
                    clsStub = sc;
                    break;
                }
            }
            Method method = findMethod(clsStub, "asInterface"); //Stub.asInterface()
            DMIAIDL dmiAIDL = new DMIAIDL();
            // asInterface is static, so the first argument to invoke is ignored.
            dmiAIDL.dmiInterface = (IInterface) method.invoke(clsStub, service);    //method = Stub.asInterface(service), returns the remote interface object.
            // Methods are looked up by name only, on the proxy's own declared methods; the first
            // with that name wins and a missing one stays null.
            dmiAIDL.EnableModule = findMethod(dmiAIDL.dmiInterface.getClass(), "EnableModule");
            dmiAIDL.DisableModule = findMethod(dmiAIDL.dmiInterface.getClass(), "DisableModule");
            dmiAIDL.GetModuleStatus = findMethod(dmiAIDL.dmiInterface.getClass(), "GetModuleStatus");
            return dmiAIDL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ServiceHandler.ServiceConnectionCallback createDMIServiceConnectionCallback(final boolean dmService)
    {
        return new ServiceHandler.ServiceConnectionCallback() {
            // Each handler's callback keeps its own service's interface: dmAIDL for the dm service
            // handler, dmiAIDL for the other.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("DmiCtrl, DMIService %s is connected", name.getShortClassName()));
                if (dmService) dmAIDL = convertToAIDLFunc(service); else dmiAIDL = convertToAIDLFunc(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("DmiCtrl, DMIService %s is disconnected", name.getShortClassName()));
                //drop the interface when the connection to the service was lost
                if (dmService) dmAIDL = null; else dmiAIDL = null;
            }

            @Override
            public void onBindingDied(ComponentName name){
                //drop the interface when the binding died
                if (dmService) dmAIDL = null; else dmiAIDL = null;
            }
        };
    }

    /**
     * Throws only on the thread that owns the main looper; a thread with no looper or another
     * looper passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Both branches bind mDmiServiceHandler; either way mServiceHandler points at it.
     */
    private boolean tryToBindService()
    {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        if(!NewPackageFlag)
        {
            mServiceHandler = mDmiServiceHandler;
            return  mServiceHandler.bindService();
        }
        else
        {
            mServiceHandler = mDmiServiceHandler;
            return  mServiceHandler.bindService();
        }


    }

    private boolean tryToBindDMService()
    {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // mServiceHandler is switched here to the dm service handler.
        mServiceHandler = mDmServiceHandler;
        return  mServiceHandler.bindService();

    }



    /**
     * Get information of a module.
     * @param item : a item name , see Predefined Item Name.
     * @return bundle
     * | KEY |Value type | Description |
     * |------------|-------|------------------------|---------------------------
     * |BUNDLE_ERROR_CODE|Integer|Return code of running a function successfully or not, RESULT_CODE_SUCCESS or RESULT_CODE_ERROR.|
     * |BUNDLE_ERROR_MSG|String|Information from result of this function.|
     * |KEY_RESULT|Boolean|True of bundle information is correct or false|
     * |KEY_STATUS|Integer|Enable:DmiCtrl.ENABLE or Disable:DmiCtrl.DISABLE of module|
     *
     * if no exception.
     *
     * @see BUNDLE_ERROR_CODE
     * @see BUNDLE_ERROR_MSG
     * @see KEY_RESULT
     * @see KEY_STATUS
     *
     */

    public Bundle DCMO_Get(String item) {
        Log.i(TAG, "DmiCtrl, DCMO_Get(" + item + ")....");


        item = correctItemName(item);
        // && binds tighter than ||, so DozeMode always goes to the dm service on every model,
        // while Scanner goes there only on HT730; every other item uses the handler picked in the
        // constructor.
        if(item.equals("DozeMode") || item.equals("Scanner") && Machine.HT730)
            tryToBindDMService();
        else
            tryToBindService();
        // The call uses the interface of the handler it bound.
        ServiceHandler handler = (item.equals("DozeMode") || item.equals("Scanner") && Machine.HT730) ? mDmServiceHandler : mDmiServiceHandler;
        DMIAIDL dmiAIDL = (handler == mDmServiceHandler) ? dmAIDL : DmiCtrl.dmiAIDL;

        // The return value of the bind attempt is ignored; only a non-null dmiAIDL decides whether
        // the call proceeds, so a refused bind from the main thread still works if an earlier
        // connection is alive.
        if (dmiAIDL == null) {
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DmiCtrlAidl = null");
        }

        Boolean ServiceResult;
        int ServiceStatus;

        // Checked after correctItemName, which returns "" unchanged.
        if(item.isEmpty()){
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DCMO_Get failed: cmdData cannot be empty.");
        }

        long ticket = handler.getTicket();
        Bundle resultbundle;

        try {
            // GetModuleStatus returns null when the reflected method is missing or throws; the
            // containsKey call then throws and the catch below turns it into an error bundle.
            resultbundle = dmiAIDL.GetModuleStatus(item);
            // A status key marks a newer service reply. Older replies get NOT_SUPPORT and
            // KEY_RESULT false, so callers can always read both keys.
            if(resultbundle.containsKey(KEY_STATUS)){ //if result bundle contain a Key value of KEY_STATUS, it means its a new AIDL
                ServiceResult = true;
            }
            else
            {
                ServiceResult = false;
                resultbundle.putInt(KEY_STATUS,NOT_SUPPORT);//compatible with old AIDL
            }

            if(!resultbundle.containsKey(KEY_RESULT))
            {
                resultbundle.putBoolean(KEY_RESULT, ServiceResult);//compatible with old AIDL
            }
            ServiceStatus = resultbundle.getInt(KEY_STATUS,NOT_SUPPORT);

            Log.i(TAG, "DmiCtrl, DCMO_Get, ServiceResult= " + ServiceResult + ", ServiceStatus=" + ServiceStatus);

            if (ServiceResult) {
                resultbundle = setBundleResult(resultbundle,RESULT_CODE_SUCCESS, "DmiCtrl, DCMO_Get success");
            } else {
                resultbundle = setBundleResult(resultbundle,RESULT_CODE_ERROR, "DmiCtrl, DCMO_Get fail");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            resultbundle = setBundleResult(RESULT_CODE_ERROR, String.format("DmiCtrlAidl.GetModuleStatus exception: %s", ex.getMessage()));
        }
        // Reached on both the normal and the exception path, because the catch does not rethrow.
        // Every early return above happens before getTicket, so no ticket is left held.
        handler.releaseTicket(ticket);

        return resultbundle;
    }




    /**
     * Change status of a module. Input item name and input status enable(1) or disable(0) and it will return a Bundle.
     * @param item a item name. see Predefined Item Name
     * @param status 0x00 disable and 0x01 enable.
     * @return bundle
     * | KEY |Value type | Description |
     * |------------|-------|------------------------|---------------------------
     * |BUNDLE_ERROR_CODE|Integer|Return code of running a function successfully or not, RESULT_CODE_SUCCESS or RESULT_CODE_ERROR.|
     * |BUNDLE_ERROR_MSG|String|Information from result of this function.|
     * |KEY_RESULT|Boolean|Result of bundle information is correct or false|
     * |KEY_STATUS|Integer|Enable:DmiCtrl.ENABLE or Disable:DmiCtrl.DISABLE of module|
     *
     * @see BUNDLE_ERROR_CODE
     * @see BUNDLE_ERROR_MSG
     * @see KEY_RESULT
     * @see KEY_STATUS
     */

    public Bundle DCMO_Set(String item, int status)
    {
        Log.i(TAG, "DmiCtrl, DCMO_Set, CmdData = " + item + ", enable=" + status);

        // Item and status are validated before any bind attempt, so bad input never touches a
        // service. Status must be exactly DISABLE (0) or ENABLE (1); NOT_SUPPORT (2) is rejected.
        if(TextUtils.isEmpty(item)){
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DCMO_Set failed: cmdData cannot be empty.");
        }
        if((status != DISABLE) && (status != ENABLE)) {
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DCMO_Set failed, parameter enable is out of range (0 or 1).");
        }


        item = correctItemName(item);
        Log.d(TAG, "DCMO_Set: cmdData after correction: " + item);

        // Same routing as DCMO_Get: DozeMode always, Scanner only on HT730.
        if(item.equals("DozeMode") || item.equals("Scanner") && Machine.HT730)
            tryToBindDMService();
        else
            tryToBindService();
        ServiceHandler handler = (item.equals("DozeMode") || item.equals("Scanner") && Machine.HT730) ? mDmServiceHandler : mDmiServiceHandler;
        DMIAIDL dmiAIDL = (handler == mDmServiceHandler) ? dmAIDL : DmiCtrl.dmiAIDL;

        if (dmiAIDL == null) {
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DmiCtrlAidl = null");
        }

        Boolean ServiceResult = false;
        String ServiceMsg;
        int ServiceStatus;

        // TextUtils.isEmpty above already rejected empty input, and correctItemName never maps a
        // non-empty name to "".
        if(item.isEmpty()){
            return setBundleResult(RESULT_CODE_ERROR, "DmiCtrl, DCMO_Set failed: cmdData cannot be empty.");
        }


        long ticket = handler.getTicket();
        Bundle resultbundle;
        Class<?> type;


        try {
            if (status == ENABLE){
                resultbundle = dmiAIDL.EnableModule(item);
            }
            else {
                resultbundle = dmiAIDL.DisableModule(item);
            }
            // Newer services report KEY_RESULT either as a Boolean or as an Integer where 0 means
            // success. Any other type counts as failure.
            if(resultbundle.containsKey(KEY_RESULT)){ //if result bundle contain a Key value of KEY_RESULT, it means its a new AIDL
                type = resultbundle.get(KEY_RESULT).getClass();
                if (type == Boolean.class) {
                    ServiceResult = resultbundle.getBoolean(KEY_RESULT);
                } else if (type == Integer.class) {
                    ServiceResult = (resultbundle.getInt(KEY_RESULT) == 0);
                } else {
                    ServiceResult = false;
                }

                ServiceMsg = resultbundle.getString(KEY_MESSAGE);
                // A second remote call is made only here, because the set reply in this form does
                // not carry the module status.
                ServiceStatus = dmiAIDL.GetModuleStatus(item).getInt(KEY_STATUS,NOT_SUPPORT); //From Status Bundle
            }
            else{
                // KEY_RESULT is absent in this branch, so the default applies and ServiceResult is
                // false here.
                ServiceResult = resultbundle.getBoolean(KEY_RESULT, false);
                ServiceStatus = resultbundle.getInt(KEY_STATUS,NOT_SUPPORT);
                ServiceMsg="";
            }

            Log.i(TAG, "DmiCtrl, DCMO_Set, ServiceResult= " + ServiceResult + ", ServiceStatus=" + ServiceStatus);

            if (ServiceResult) {
                if(TextUtils.isEmpty(ServiceMsg))
                    resultbundle =setBundleResult(resultbundle, RESULT_CODE_SUCCESS, "DmiCtrl, DCMO_Set success");
                else
                    resultbundle =setBundleResult(resultbundle, RESULT_CODE_SUCCESS, ServiceMsg);
            } else {
                if(TextUtils.isEmpty(ServiceMsg))
                    resultbundle =setBundleResult(resultbundle, RESULT_CODE_ERROR, "DmiCtrl, DCMO_Set fail");
                else
                    resultbundle =setBundleResult(resultbundle, RESULT_CODE_ERROR, ServiceMsg);
            }

            // Written after setBundleResult so the reply always holds KEY_RESULT and KEY_STATUS
            // with the values computed above, whatever form the service replied in.
            resultbundle.putBoolean(KEY_RESULT, ServiceResult);  //in case of old version no Resultbundle
            resultbundle.putInt(KEY_STATUS, ServiceStatus); //in case of old version no Resultbundle


        } catch (Exception ex) {
            ex.printStackTrace();
            resultbundle = setBundleResult(RESULT_CODE_ERROR, String.format("DmiCtrlAidl.GetModuleStatus exception: %s", ex.getMessage()));
        }
        // Released on both paths; see the matching release in DCMO_Get.
        handler.releaseTicket(ticket);

        return resultbundle;

    }

    /**
     * Maps between the CamelCase names of the dmiservice package and the lowercase names of the
     * dmservice package. The new-name path lowercases first, so old names match in any case: "GPS"
     * becomes "gps" and returns "GPS", "FLASH" returns "Flashlight". The old-name path matches
     * exactly, so "Flashlight" becomes "flash" but "flashlight" passes through. Unknown names,
     * including "DozeMode" and "", come back unchanged.
     */
    private String correctItemName(String item) {
        if(Machine.WD200 || Machine.HT730 || NewPackageFlag){
            switch (item.toLowerCase()) {
                case DMI_PHYSICAL_KEYBOARD_OLD:
                    return DMI_PHYSICAL_KEYBOARD;
                case DMI_VIRTUAL_KEYBOARD_OLD:
                    return DMI_VIRTUAL_KEYBOARD;
                case DMI_FLASHLIGHT_OLD:
                    return DMI_FLASHLIGHT;
                case DMI_GPS_OLD:
                    return DMI_GPS;
                case DMI_USB_OLD:
                    return DMI_USB;
                case DMI_USB_MTP_MODE_OLD:
                    return DMI_USB_MTP_MODE;
            }
        }
        else{
            switch (item) {
                case DMI_PHYSICAL_KEYBOARD:
                    return DMI_PHYSICAL_KEYBOARD_OLD;
                case DMI_VIRTUAL_KEYBOARD:
                    return DMI_VIRTUAL_KEYBOARD_OLD;
                case DMI_FLASHLIGHT:
                    return DMI_FLASHLIGHT_OLD;
                case DMI_GPS:
                    return DMI_GPS_OLD;
                case DMI_USB:
                    return DMI_USB_OLD;
                case DMI_USB_MTP_MODE:
                    return DMI_USB_MTP_MODE_OLD;
            }
        }
        return item;
    }





    /**
     * Holds the proxy and its reflected methods. Each call returns null when its method was not
     * found or the invocation throws, and callers must handle that null.
     */
    static class DMIAIDL implements IInterface {
        IInterface dmiInterface;
        Method EnableModule;      //Bundle EnableModule(String name)
        Method DisableModule;    //Bundle DisableModule(String name)
        Method GetModuleStatus;  //Bundle GetModuleStatus(String name)


        /**
         * params are passed straight to invoke, so the item name must be the only argument.
         */
        Bundle EnableModule(Object... params)
        {
            try {
                if (EnableModule != null) {
                    return (Bundle)EnableModule.invoke(dmiInterface,params);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return  null;
        }
        Bundle DisableModule(Object... params)
        {
            try {
                if (DisableModule != null) {
                    return (Bundle)DisableModule.invoke(dmiInterface,params);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return  null;
        }
        Bundle GetModuleStatus(Object... params)
        {
            try {
                if (GetModuleStatus != null) {
                    return (Bundle)GetModuleStatus.invoke(dmiInterface,params);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return  null;
        }


        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
