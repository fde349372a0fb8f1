/*
 * Configures programmable hardware-key remapping through whichever system key service the device
 * offers, reporting outcomes as Bundles, the ones built here holding BUNDLE_ERROR_CODE and
 * BUNDLE_ERROR_MSG. The constructor picks one service per process from Machine flags and installed
 * packages and hands it to a static ServiceHandler. The matching connection callback later fills
 * either programmableKeyAIDL, a reflection wrapper assembled by convertToAIDLFunc, or
 * keyremapCtrlAidl, the generated IKeyremapCtrlAidl proxy. Most public operations first call
 * bindService, then use the reflective service when isAidl() is true, else a fallback that exports
 * settings to tmpFilePath, lets ConfigWriter change them and imports them back while a
 * ServiceHandler ticket is held. Caller key codes are normalised by parseKeyCode, and broadcast
 * and start-activity parameters arrive as Bundle arrays of Key/Value pairs checked by
 * isValidKeyOrValue.
 */
package com.drametix.api.keymap;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.app.AppManagementCtrl;
import com.drametix.api.file.FileCtrl;
import com.drametix.api.file.helper.FileCtrlHelper;
import com.drametix.api.file.helper.FileHelper;
import com.drametix.api.machine.Machine;
import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IKeyremapCtrlAidl;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Obtained only through getInstance, so one instance per process owns the binding, the scratch
 * folder and whichever service proxy the connection callbacks install.
 */
public class KeymappingCtrl {
    /**
     * 寫入的錯誤訊息
     */
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    /**
     * 寫入的錯誤碼
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    /**
     * 導入/導出的RESULT
     */
    public static final String INTENT_RESULT_MESSAGE = "ResultMsg";
    /**
     * 導入的標識
     */
    public static final String ACTION_KEY_IMPORT = "import";
    /**
     * KeyImport 狀況 KeyMappingEnabled
     */
    public static final String KEY_IMPORT_PROGRAMMABLE_KEYS_ENABLE = "ImportProgrammableKeysEnable";
    /**
     * KeyImport 狀況 KeyMapping
     */
    public static final String KEY_IMPORT_PROGRAMMABLE_KEYS = "ImportProgrammableKeys";
    /**
     * KeyImport 狀況 路徑
     */
    public static final String KEY_IMPORT_PROGRAMMABLE_KEYS_FILE_PATH = "ImportProgrammableKeysFilePath";
    /**
     * 導出的標識
     */
    public static final String ACTION_KEY_EXPORT = "export";
    /**
     * KeyExport 狀況 KeyMappingEnabled
     */
    public static final String KEY_EXPORT_PROGRAMMABLE_KEYS_ENABLE = "ExportProgrammableKeysEnable";
    /**
     * KeyExport 狀況 KeyMapping
     */
    public static final String KEY_EXPORT_PROGRAMMABLE_KEYS = "ExportProgrammableKeys";
    /**
     * KeyExport 狀況 路徑
     */
    public static final String KEY_EXPORT_PROGRAMMABLE_KEYS_FILE_PATH = "ExportProgrammableKeysFilePath";
    /**
     * 導入的requestCode
     */
    public static final int REQUEST_CODE_IMPORT = 10000;
    /**
     * 導出的requestCode
     */
    public static final int REQUEST_CODE_EXPORT = 10001;
    /**
     * 重置的標識
     */
    public static final String KEY_RESET_PROGRAMMABLE_KEYS = "ResetProgrammableKeys";
    /**
     * 重置的成功碼
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    /**
     * 重置的異常碼
     */
    public static final int RESULT_CODE_ERROR = 1;
    /**
     * keyName
     */
    public static final String KEY_PROGRAMMABLE_KEY_NAME = "KeyName";
    /**
     * keyCode
     */
    public static final String KEY_PROGRAMMABLE_KEY_CODE = "KeyCode";
    /**
     * 鍵值
     */
    public static final String KEY_PROGRAMMABLE_KEY = "ProgrammableKey";
    /**
     * 是否喚醒
     */
    public static final String KEY_PROGRAMMABLE_WAKEUP = "Wakeup";
    /**
     * down
     */
    public static final String KEY_PROGRAMMABLE_DOWN_VALUE = "DownValue";
    /**
     * up
     */
    public static final String KEY_PROGRAMMABLE_UP_VALUE = "UpValue";
    /**
     * 打開Activity的Param
     */
    public static final String KEY_PROGRAMMABLE_START_ACTIVITY_PARAM = "StartActivityParam";
    /**
     * 打開Activity的Key
     */
    public static final String KEY_PROGRAMMABLE_START_ACTIVITY_KEY = "StartActivityKey";
    /**
     * 打開Activity的Value
     */
    public static final String KEY_PROGRAMMABLE_START_ACTIVITY_VALUE = "StartActivityValue";
    /**
     * 打開Activity的Params
     */
    public static final String KEY_PROGRAMMABLE_START_ACTIVITY_PARAMS = "StartActivityParams";
    /**
     * 廣播down的Params
     */
    public static final String KEY_PROGRAMMABLE_DOWN_PARAMS = "DownParams";
    /**
     * 廣播up的Params
     */
    public static final String KEY_PROGRAMMABLE_UP_PARAMS = "UpParams";
    /**
     * 廣播down的Params中的key
     */
    public static final String KEY_PROGRAMMABLE_DOWN_KEY = "DownKey";
    /**
     * 廣播UP的Params中的Key
     */
    public static final String KEY_PROGRAMMABLE_UP_KEY = "UpKey";
    /**
     * 廣播Params中的Key
     */
    public static final String KEY_PROGRAMMABLE_PARAMS_KEY = "Key";
    /**
     * 廣播Params中的Value
     */
    public static final String KEY_PROGRAMMABLE_PARAMS_VALUE = "Value";
    /**
     * KeyEntitySet
     */
    public static final String KEY_PROGRAMMABLE_KEYS_SET = "ProgrammableKeysSet";
    /**
     * KeyName
     */
    public static final String TAG_KEY_NAME = "KeyName";
    /**
     * KeyCode
     */
    public static final String TAG_KEY_CODE = "KeyCode";
    /**
     * BroadcastKeyDown
     */
    public static final String KEY_PROGRAMMABLE_BROADCAST_DOWN = "BroadcastKeyDown";
    /**
     * BroadcastKeyUp
     */
    public static final String KEY_PROGRAMMABLE_BROADCAST_UP = "BroadcastKeyUp";
    /**
     * 对应的key值
     */
    public static final String TAG_KEY = "Key";
    /**
     * 对应的value值
     */
    public static final String TAG_VALUE = "Value";
    /**
     * 對應的欄位
     */
    public static final String TAG_WAKEUP = "Wakeup";
    /**
     * 對應的欄位
     */
    public static final String TAG_BROADCAST_KEY_DOWN = "BroadcastKeyDown";
    /**
     * 對應的欄位
     */
    public static final String TAG_BROADCAST_KEY_UP = "BroadcastKeyUp";
    /**
     * 開關可用狀況 Enable
     */
    public static final String TAG_ENABLED = "KeyRemapEnabled";
    /**
     * tag-StartActivityParams
     */
    public static final String TAG_START_ACTIVITY_PARAMS = "StartActivityParams";
    /**
     * tag-Param
     */
    public static final String TAG_PARAM = "Param";
    /**
     * tag-ActionParams
     */
    public static final String TAG_ACTION_PARAMS = "ActionParams";
    /**
     * tag-Action
     */
    public static final String TAG_ACTION = "Action";
    private static final String TAG = "SDK.KeymapCtrl";

    /**
     * 常量表示綁定對應服務
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    /**
     * Together with PKG_API_SERVICE this is the binding used when no other branch of the
     * constructor applies; its callback produces the IKeyremapCtrlAidl proxy instead of the
     * reflective wrapper.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.keymap";

    /**
     * Explicit component bound on devices where Machine.WD200 is set; the connection is turned
     * into the reflective wrapper.
     */
    private static final String PKG_API_SERVICE_WD200 = "com.android.settings";
    private static final String CLS_API_SERVICE_WD200 = "com.android.settings.hijack.service.IProgrammableKeyService";

    /**
     * The constructor checks whether this package is installed; if it is, this component is bound
     * with ACTION_BIND_SERVICE_NEW and NewPackageFlag becomes true.
     */
    private static final String PKG_API_SERVICE_PROGRAMMABLEKEY = "com.drametix.programmablekey";
    private static final String CLS_API_SERVICE_PROGRAMMABLEKEY = "com.drametix.programmablekey.ProgrammableKeyService";

    /**
     * Package plus action bound when Machine.HT730 is set, checked before every other branch.
     */
    private static final String PKG_API_SERVICE_NEW = "com.android.settings";
    private static final String ACTION_BIND_SERVICE_NEW = "com.drametix.programmablekey.action.bind";

    /**
     * importKeyMappings accepts a folder only when both of these files exist inside it.
     */
    private static final String FILENAME_KEYS_CONFIG = "keys_config.txt";
    private static final String FILENAME_DEFAULT_KEYCODES = "default_keycodes.txt";
    /**
     * Static and created only when still null, so the first construction fixes which service the
     * whole process binds to.
     */
    private static ServiceHandler mServiceHandler;
    /**
     * Holder for the singleton returned by getInstance.
     */
    private static KeymappingCtrl Instance;
    public static volatile Intent tmpIntent;
    public static volatile Integer tmpResultCode;
    /**
     * Application context, kept because the singleton lives for the whole process.
     */
    private final Context context;
    /**
     * Set only by the callback from createServiceConnectionCallback; while non-null,
     * exportSettings, importSettings and resetSetting call it instead of KeyAPI.
     */
    private IKeyremapCtrlAidl keyremapCtrlAidl;
    /**
     * Writes the enabled flag and new key entities during the legacy export-change-import
     * sequence.
     */
    private ConfigWriter configWriter = null;
    /**
     * Assigned in the constructor only when neither Machine.HT730 nor Machine.WD200 is set; when
     * true, parseKeyCode emits the "package/activity" form instead of "activity package".
     */
    boolean NewPackageFlag = false;
    /**
     * Scratch folder, with trailing slash, that the legacy path exports to and imports from.
     */
    private String tmpFilePath;
    private boolean isProgrammableKeyAidl = true;
    /**
     * Non-null means isAidl() is true; built by convertToAIDLFunc on connection and cleared on
     * disconnect or binding death, so its value can change between calls.
     */
    ProgrammableKeyAIDL programmableKeyAIDL = null;

    /**
     * Branch order matters: Machine.HT730 wins over Machine.WD200, which wins over the
     * installed-package check, and only if all three fail is the PKG_API_SERVICE binding used.
     */
    private KeymappingCtrl(Context context) {
        // The application context is stored because the singleton outlives any activity that first
        // asks for it.
        this.context = context.getApplicationContext();
        if (configWriter == null) {
            configWriter = ConfigWriter.getInstance(this.context);
        }
        // For example, a cache dir of /data/x/cache becomes "/data/x/cache/", ready for file names
        // to be appended.
        tmpFilePath = String.format("%s/", context.getExternalCacheDir().getAbsolutePath());
        if (mServiceHandler == null) {
            if (Machine.HT730) {
                mServiceHandler = new ServiceHandler(context, PKG_API_SERVICE_NEW,
                        ACTION_BIND_SERVICE_NEW, createProgrammableKeyAidlServiceConnectionCallback());
            } else if (Machine.WD200) {
                ComponentName componentName = new ComponentName(PKG_API_SERVICE_WD200, CLS_API_SERVICE_WD200);
                mServiceHandler = new ServiceHandler(context, componentName, createWD200ProgrammableKeyAidlServiceConnectionCallback());
            } else if (NewPackageFlag = checkPkgExist(PKG_API_SERVICE_PROGRAMMABLEKEY)) {//com.drametix.programmablekey
                Log.i(TAG, "KeymappingCtrl, " + PKG_API_SERVICE_PROGRAMMABLEKEY + " is Exist...");
                ComponentName componentName = new ComponentName(PKG_API_SERVICE_PROGRAMMABLEKEY,
                        CLS_API_SERVICE_PROGRAMMABLEKEY);
                mServiceHandler = new ServiceHandler(context, componentName,
                        ACTION_BIND_SERVICE_NEW,
                        createProgrammableKeyApiAidlServiceConnectionCallback());
            } else {
                mServiceHandler = new ServiceHandler(context, PKG_API_SERVICE,
                        ACTION_BIND_SERVICE, createServiceConnectionCallback());
            }
        }

    }

    /**
     * Looks the package up in the installed-application list first and, only if absent there, asks
     * PackageManager directly via getAppInfo.
     */
    private boolean checkPkgExist(String target) {
        List<String> pkgName = getAllInstalledPkgNameList();
        boolean result = pkgName.contains(target);
        if (!result) {
            result = getAppInfo(target);
        }
        return result;
    }

    /**
     * True only when PackageManager returns info for the name; a lookup exception, such as an
     * unknown package, yields false.
     */
    private boolean getAppInfo(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Produces the package names of the applications PackageManager reports, for checkPkgExist to
     * search.
     */
    private List<String> getAllInstalledPkgNameList() {
        // 获取设备上所有已安装的应用程序
        List<ApplicationInfo> installedApplications = context.getPackageManager().
                getInstalledApplications(0);

        // 按类型归类应用程序（各类均保留）
        List<ApplicationInfo> filteredApplications = new ArrayList<>();
        for (ApplicationInfo app : installedApplications) {
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                filteredApplications.add(app);
            } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                filteredApplications.add(app);
            } else {
                filteredApplications.add(app);
            }
        }

        List<String> result = new ArrayList<>();
        // Empty names are left out; a NullPointerException from a null name is printed and that
        // entry is skipped, so the loop continues.
        for (ApplicationInfo appInfo : filteredApplications) {
            try {
                String packageName = appInfo.packageName;
                if (!packageName.equals("")) {
                    result.add(packageName);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized KeymappingCtrl getInstance(Context context) {
        if (Instance == null) {
            Instance = new KeymappingCtrl(context);
        }
        return Instance;
    }

    /**
     * 取得按鍵映射是否啟用
     *
     * @return Bundle
     */
    public Bundle getKeyMappingEnabled() {
        // Any exception escaping the lookup is reported as an unsupported-function error rather
        // than thrown to the caller.
        try {
            return getKeymappingEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, "Not Support getKeymappingEnabled function");
        }
    }

    /**
     * use to enable/disable keymapping
     *
     * @param enable true to enable Keys mapping, false to disable
     * @return Bundle
     */
    public Bundle enableKeyMapping(boolean enable) {
        Log.i(TAG, String.format("enableKeyMapping %b", enable));
        // Checked before binding, so on such devices no service connection is attempted.
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        // Binding must succeed first; isAidl() below only reflects a connection callback that has
        // already run.
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        if (isAidl()) {
            return enableKeymapping(enable);
        } else {
            // Used only to build the success or failure message, e.g. "Disable key remap success".
            String stringOfEnable;
            if (enable) {
                stringOfEnable = "Enable";
            } else {
                stringOfEnable = "Disable";
            }
            Bundle bundleHandle;
            // The ticket is held across the whole export, write and import sequence and released
            // after both success and failure, because the catch does not return.
            long ticket = mServiceHandler.getImmortalTicket();
            try {
                // Order matters: current settings are exported to tmpFilePath first, configWriter
                // records the new enabled state, then the import runs from the same folder.
                runProgrammableKeySettingActivity(ACTION_KEY_EXPORT);
                configWriter.writeProgramKeyEnabledToXml(enable);
                runProgrammableKeySettingActivity(ACTION_KEY_IMPORT);
                bundleHandle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s key remap success", stringOfEnable));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, String.format("%s key remap failed", stringOfEnable));
            }
            mServiceHandler.releaseTicket(ticket);
            return bundleHandle;
        }
    }

    /**
     * use to set keymappings
     *
     * @param keyName               關鍵字
     * @param keyCode               code
     * @param wakeup                是否喚醒
     * @param broadcastDownAction   廣播的ACTION
     * @param broadcastDownParams   廣播的params
     * @param broadcastUpAction     廣播的ACTION
     * @param broadcastUpParams     廣播的params
     * @param startActivityParams   bundle
     * @return Bundle
     */
    public Bundle addKeyMappings(String keyName,
                                 String keyCode,
                                 boolean wakeup,
                                 String broadcastDownAction,
                                 Bundle[] broadcastDownParams,
                                 String broadcastUpAction,
                                 Bundle[] broadcastUpParams,
                                 Bundle[] startActivityParams) {
        Log.i(TAG, String.format("addKeyMappings %s - %s", keyName, keyCode));

        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        // Checked before parseKeyCode, which calls matches on the key code and would fail on null.
        if (keyName == null || keyCode == null) {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "Key Name and Key Code shouldn't be null");
        } else {
            // Normalises the key code, e.g. "com.example/.Main" stays as is on the slash form or
            // becomes ".Main com.example"; null means the code could not be resolved.
            keyCode = parseKeyCode(keyCode);
            if (keyCode == null) {
                return setBundleResult(RESULT_CODE_ERROR, "invalid Key Code");
            }
            // when input key code is only number, 'startActivityParams' don't support
            if (keyCode.matches("^\\d+$")) {
                startActivityParams = null;
            }

            // The reflective service takes one flat Bundle per parameter group, so each Bundle
            // array is merged into a single Bundle keyed by the pairs' Key values.
            if (isAidl()) {
                Bundle downParams = null;
                Bundle upParams = null;
                Bundle startActParams = null;

                // Null array entries are skipped; with a repeated Key the later putString wins,
                // e.g. {Key:"id",Value:"5"} then {Key:"id",Value:"6"} leaves id=6. An empty or
                // null array leaves downParams null.
                if (broadcastDownParams != null && broadcastDownParams.length > 0) {
                    downParams = new Bundle();
                    for (Bundle params : broadcastDownParams) {
                        if (params != null) {
                            String key = params.getString(TAG_KEY);
                            String value = params.getString(TAG_VALUE);
                            boolean isValidKey = isValidKeyOrValue(key);
                            boolean isValidValue = isValidKeyOrValue(value);
                            if (isValidKey && isValidValue) {
                                downParams.putString(key, value);
                            } else {
                                // One bad pair rejects the whole call before anything reaches the
                                // service, so a mapping is never stored with only part of its
                                // parameters.
                                return setBundleResult(RESULT_CODE_ERROR, "invalid Broadcast Down Parameters");
                            }
                        }
                    }
                }

                if (broadcastUpParams != null && broadcastUpParams.length > 0) {
                    upParams = new Bundle();
                    for (Bundle params : broadcastUpParams) {
                        if (params != null) {
                            String key = params.getString(TAG_KEY);
                            String value = params.getString(TAG_VALUE);
                            boolean isValidKey = isValidKeyOrValue(key);
                            boolean isValidValue = isValidKeyOrValue(value);
                            if (isValidKey && isValidValue) {
                                upParams.putString(key, value);
                            } else {
                                return setBundleResult(RESULT_CODE_ERROR, "invalid Broadcast Up Parameters");
                            }
                        }
                    }
                }

                if (startActivityParams != null && startActivityParams.length > 0) {
                    startActParams = new Bundle();
                    for (Bundle params : startActivityParams) {
                        if (params != null) {
                            String key = params.getString(TAG_KEY);
                            String value = params.getString(TAG_VALUE);
                            boolean isValidKey = isValidKeyOrValue(key);
                            boolean isValidValue = isValidKeyOrValue(value);
                            if (isValidKey && isValidValue) {
                                startActParams.putString(key, value);
                            } else {
                                return setBundleResult(RESULT_CODE_ERROR, "invalid Start Activity Parameters");
                            }
                        }
                    }
                }

                // Empty action strings are turned into null inside setKeymappingByAidl before the
                // remote call.
                return setKeymappingByAidl(keyName,
                        keyCode,
                        wakeup,
                        broadcastDownAction,
                        downParams,
                        broadcastUpAction,
                        upParams,
                        startActParams);
            } else {
                // Ticket held while the settings round-trip through tmpFilePath; every return
                // after this point must release it.
                long ticket = mServiceHandler.getImmortalTicket();
                runProgrammableKeySettingActivity(ACTION_KEY_EXPORT);//export
                // Returns null when any broadcast or start-activity pair fails isValidKeyOrValue.
                ProgramKeyEntity programKeyEntity =
                        generateProgramKeyEntity(keyName, keyCode, wakeup,
                                broadcastDownAction, broadcastDownParams,
                                broadcastUpAction, broadcastUpParams,
                                startActivityParams);
                if (programKeyEntity == null) {
                    // Released before the early return so the ticket taken above is not left held.
                    mServiceHandler.releaseTicket(ticket);
                    bundleHandle = setBundleResult(RESULT_CODE_ERROR, "invalid Parameters");
                    return bundleHandle;
                }
                configWriter.writeProgramKeyEntityToXml(programKeyEntity);
                runProgrammableKeySettingActivity(ACTION_KEY_IMPORT);//import
                bundleHandle = setBundleResult(RESULT_CODE_SUCCESS, "Success");
                // Short pause after the import, before the ticket is released.
                sleep(100);
                mServiceHandler.releaseTicket(ticket);
            }
        }
        return bundleHandle;
    }

    /**
     * use to reset keymappings
     */
    public Bundle resetKeyMappings() {
        // Same device and binding checks as the other bulk operations, then either the reflective
        // reset or the legacy one.
        Log.i(TAG, String.format("resetKeyMappings"));
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        if (isAidl()) {
            return resetSettingsByAidl();
        } else {
            // Starts as success and is replaced only if resetSetting throws; resetSetting rethrows
            // proxy failures as RuntimeException so they reach this catch.
            Bundle bundleHandle = setBundleResult(RESULT_CODE_SUCCESS, "Success");
            long ticket = mServiceHandler.getImmortalTicket();
            try {
                resetSetting();
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, "Reset key remap failed");
            }
            mServiceHandler.releaseTicket(ticket);
            return bundleHandle;
        }
    }

    /**
     * use to import keymappings
     *
     * @param folderPath keys_config.txt 與 default_keycodes.txt 所在的folder
     * @return Bundle
     */
    public Bundle importKeyMappings(String folderPath) {
        Log.i(TAG, String.format("importKeyMappings %s", folderPath));
        // Checked before the device and binding checks, so an empty path fails fast without
        // touching the service.
        if (TextUtils.isEmpty(folderPath)) {
            return setBundleResult(RESULT_CODE_ERROR, "KeymappingCtrl, importKeyMappings failed: folderPath cannot be empty.");
        }
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        // Both the folder and the two required files must exist; the AIDL path then receives the
        // folder, not a file path.
        boolean folderValid = FileHelper.isValidFolderPath(FileCtrl.getInstance(context), folderPath, false);
        FileCtrlHelper mFileCtrlHelper = new FileCtrlHelper(context);

        String fullFilePath = FileHelper.getFullFilePath(folderPath, FILENAME_KEYS_CONFIG);
        String defaultKeycodeFullFilePath = FileHelper.getFullFilePath(folderPath, FILENAME_DEFAULT_KEYCODES);
        boolean fileValid = mFileCtrlHelper.exists(fullFilePath) && mFileCtrlHelper.exists(defaultKeycodeFullFilePath);

        // The repeated empty check cannot trigger here because of the early return above; the
        // other two conditions carry the result.
        if (TextUtils.isEmpty(folderPath) || !folderValid || !fileValid) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }
        if (isAidl()) {
            return importSettingsByAidl(folderPath);
        } else {
            Bundle bundleHandle = setBundleResult(RESULT_CODE_SUCCESS, "Success");
            long ticket = mServiceHandler.getImmortalTicket();
            importSettings(folderPath);
            mServiceHandler.releaseTicket(ticket);
            return bundleHandle;
        }
    }


    /**
     * use to export keymappings
     *
     * @param folderPath 導出設定檔的目標folder
     * @return Bundle
     */
    public Bundle exportKeyMappings(String folderPath) {
        // Unlike import, only the folder is validated, since export creates the files.
        Log.i(TAG, String.format("exportKeyMappings %s", folderPath));
        if (TextUtils.isEmpty(folderPath)) {
            return setBundleResult(RESULT_CODE_ERROR, "KeymappingCtrl, exportKeyMappings failed: folderPath cannot be empty.");
        }
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        boolean valid = FileHelper.isValidFolderPath(FileCtrl.getInstance(context), folderPath, true);
        if (TextUtils.isEmpty(folderPath) || !valid) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }
        // Normalises the folder so file names can be appended, e.g. "/sdcard/out" becomes
        // "/sdcard/out/".
        if (!folderPath.endsWith("/")) {
            folderPath = folderPath + "/";
        }
        Log.i(TAG, String.format("exportKeyMappings %s", folderPath));
        if (isAidl()) {
            return exportSettingsByAidl(folderPath);
        } else {
            Bundle bundleHandle = setBundleResult(RESULT_CODE_SUCCESS, "Success");
            long ticket = mServiceHandler.getImmortalTicket();
            exportSettings(folderPath);
            mServiceHandler.releaseTicket(ticket);
            return bundleHandle;
        }
    }


    /**
     * 取得所設定的keyName所對應的KeyCode
     */
    public Bundle getKeyMapping(String keyName) {
        // Delegates to getKeymapping, which needs the reflective service and otherwise reports
        // "device not supported".
        return getKeymapping(keyName);
    }

    /**
     * 取得所設定的keyName的DefaultKeyCode
     */
    public Bundle getDefaultKeyCode(String keyName) {
        // Reads the default code from a file on shared storage instead of asking the service.
        return getDefaultKeyCodeImp(keyName);
    }

    /**
     * 重置keyName所對應的KeyCode
     */
    public Bundle resetKeyMapping(String keyName) {
        // Delegates to resetKeymapping, which returns the service's reply Bundle unchanged.
        return resetKeymapping(keyName);
    }

    /**
     * 取得所有可重新設置的key的keyName列表
     */
    public Bundle getRemappableKeyList() {
        // Does not consult isAidl(); if programmableKeyAIDL is null the call throws and the catch
        // turns it into the same "Not Support" error as a null reply.
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle returnBundle;
        try {
            returnBundle = programmableKeyAIDL.getRemappableKeyList();
            if (returnBundle == null) {
                return setBundleResult(RESULT_CODE_ERROR, "Not Support getRemappableKeyList function");
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnBundle = setBundleResult(RESULT_CODE_ERROR, "Not Support getRemappableKeyList function");
        }
        return returnBundle;
    }

    /**
     * 取得某keyName原先設置好的KeyCode
     */
    public Bundle getDefaultKeyMapping(String keyName) {
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle returnBundle;
        try {
            // The service's Bundle is returned as is, so any keys it adds besides the error fields
            // reach the caller.
            returnBundle = programmableKeyAIDL.getDefaultKeymapping(keyName);
            if (returnBundle == null) {
                return setBundleResult(RESULT_CODE_ERROR, "Not Support getDefaultKeymapping function");
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnBundle = setBundleResult(RESULT_CODE_ERROR, "Not Support getDefaultKeymapping function");
        }
        return returnBundle;
    }

    // private
    private void sleep(int milliSecond) {
        try {
            Thread.sleep(milliSecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the result shape used throughout: error code under BUNDLE_ERROR_CODE and message
     * under BUNDLE_ERROR_MSG.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * Returns the first method declared directly on the class with that name, ignoring parameter
     * types and inherited methods; null when none matches.
     */
    Method findMethod(Class<?> cls, String name) {
        Method[] m = cls.getDeclaredMethods();
        for (Method each : m) {
            if (each.getName().equals(name)) {
                return each;
            }
        }
        return null;
    }

    /**
     * Convert IBinder to IInterface
     *
     * @param service IBinder for convert
     * @return boolean
     */
    boolean convertToAIDLFunc(IBinder service) {
        // Builds programmableKeyAIDL from a raw binder without compile-time stubs: the binder's
        // interface descriptor is loaded as a class, its nested Stub class supplies asInterface,
        // and each remote method is then found by name on the resulting proxy class. Returns false
        // when any step throws, e.g. when the descriptor class cannot be loaded in this process.
        boolean result = false;
        try {
            String mIface = service.getInterfaceDescriptor();
            Class<?> mStubCls = null;
            // The descriptor names the AIDL interface class, whose generated Stub nested class
            // converts a binder into a proxy.
            for (Class<?> mem : Class.forName(mIface).getDeclaredClasses()) {
                if (mem.getSimpleName().equals("Stub")) {
                    mStubCls = mem;
                    break;
                }
            }

            // An existing wrapper is reused and all of its fields are overwritten below.
            if (programmableKeyAIDL == null)
                programmableKeyAIDL = new ProgrammableKeyAIDL();
            Method method = findMethod(mStubCls, "asInterface");
            // asInterface is static, so the Stub class passed as receiver is ignored by
            // reflection.
            programmableKeyAIDL.programmableInterface = (IInterface) method.invoke(mStubCls, service);
            // Each lookup may yield null when the service's interface lacks that method; the
            // wrapper methods then return null instead of calling it.
            programmableKeyAIDL.resetSettings = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "resetSettings");
            programmableKeyAIDL.setKeymapping = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "setKeymapping");
            programmableKeyAIDL.getKeymapping = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "getKeymapping");
            programmableKeyAIDL.exportSettings = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "exportSettings");
            programmableKeyAIDL.importSettings = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "importSettings");
            programmableKeyAIDL.resetKeymapping = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "resetKeymapping");
            programmableKeyAIDL.enableKeymapping = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "enableKeymapping");
            programmableKeyAIDL.getKeymappingEnabled = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "getKeymappingEnabled");
            programmableKeyAIDL.getRemappableKeyList = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "getRemappableKeyList");
            programmableKeyAIDL.getDefaultKeymapping = findMethod(programmableKeyAIDL.programmableInterface.getClass(), "getDefaultKeymapping");
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reflective proxy for the key service: each method forwards its arguments to the matching
     * Method on programmableInterface and returns the Bundle it gives back.
     */
    class ProgrammableKeyAIDL implements IInterface {
        IInterface programmableInterface;
        Method resetSettings;
        Method setKeymapping;
        Method getKeymapping;
        Method exportSettings;
        Method importSettings;
        Method resetKeymapping;
        Method enableKeymapping;
        Method getKeymappingEnabled;
        Method getRemappableKeyList;
        Method getDefaultKeymapping;

        /**
         * Returns null when the method was not found or the invocation threw; callers treat null
         * either as an unsupported function or let the dereference fail into their catch.
         */
        Bundle resetSettings(Object... args) {
            try {
                if (resetSettings != null)
                    return (Bundle) resetSettings.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Arguments are passed positionally, so they must match the remote setKeymapping parameter
         * order and count exactly.
         */
        Bundle setKeymapping(Object... args) {
            try {
                if (setKeymapping != null)
                    return (Bundle) setKeymapping.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle getKeymapping(Object... args) {
            try {
                if (getKeymapping != null)
                    return (Bundle) getKeymapping.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle exportSettings(Object... args) {
            try {
                if (exportSettings != null)
                    return (Bundle) exportSettings.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle importSettings(Object... args) {
            try {
                if (importSettings != null)
                    return (Bundle) importSettings.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle resetKeymapping(Object... args) {
            try {
                if (resetKeymapping != null)
                    return (Bundle) resetKeymapping.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The boolean is boxed into the varargs array and unboxed by reflection for the remote
         * call.
         */
        Bundle enableKeymapping(Object... args) {
            try {
                if (enableKeymapping != null)
                    return (Bundle) enableKeymapping.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle getKeymappingEnabled(Object... args) {
            try {
                if (getKeymappingEnabled != null)
                    return (Bundle) getKeymappingEnabled.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle getRemappableKeyList(Object... args) {
            try {
                if (getRemappableKeyList != null)
                    return (Bundle) getRemappableKeyList.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Bundle getDefaultKeymapping(Object... args) {
            try {
                if (getDefaultKeymapping != null)
                    return (Bundle) getDefaultKeymapping.invoke(programmableInterface, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }

    /**
     * Callback for the PKG_API_SERVICE binding: only this one sets keyremapCtrlAidl, which the
     * legacy export, import and reset helpers use.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                keyremapCtrlAidl = IKeyremapCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                keyremapCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Dropping the proxy on binding death keeps later calls from using a dead binder.
                keyremapCtrlAidl = null;
            }
        };
    }

    /**
     * Used for the Machine.HT730 binding; converts the binder reflectively, so isAidl() becomes
     * true once conversion succeeds.
     */
    private ServiceHandler.ServiceConnectionCallback createProgrammableKeyAidlServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                convertToAIDLFunc(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                // Clearing the wrapper switches later calls back to the non-AIDL branches until
                // the service reconnects.
                programmableKeyAIDL = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                programmableKeyAIDL = null;
            }
        };
    }

    /**
     * Used when the programmable-key package is installed; otherwise the same flow as the other
     * reflective callbacks.
     */
    private ServiceHandler.ServiceConnectionCallback createProgrammableKeyApiAidlServiceConnectionCallback() {

        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                try {
                    convertToAIDLFunc(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                programmableKeyAIDL = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                programmableKeyAIDL = null;
            }
        };
    }

    /**
     * Used for the Machine.WD200 component binding; same reflective conversion and clearing as the
     * other two callbacks.
     */
    private ServiceHandler.ServiceConnectionCallback createWD200ProgrammableKeyAidlServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is connected", name.getShortClassName()));
                convertToAIDLFunc(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("KeymappingCtrl, Service %s is disconnected", name.getShortClassName()));
                programmableKeyAIDL = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                programmableKeyAIDL = null;
            }
        };
    }

    /**
     * Accepts three forms: digits only, "package/activity" or "activity package", or a bare
     * package name resolved to its first launcher activity. The output form depends on
     * Machine.HT730 or NewPackageFlag: slash form when either is set, space form otherwise.
     * Returns null when the format is wrong or no launcher activity is found.
     */
    private String parseKeyCode(String originalKeyCode) {

        // A pure number is passed through untouched, e.g. "131" stays "131".
        if (originalKeyCode.matches("^\\d+$")) {// native key code
            return originalKeyCode;
        } else if (originalKeyCode.contains("/")
                || originalKeyCode.contains(" ")) {// default key code
            String[] keyCodeSplit;
            int packageIndex = 0;
            int activityIndex = 1;
            // When both "/" and " " appear, "/" decides the split.
            if (originalKeyCode.contains("/")) {
                // packageName/.settings.activities.TestActivity
                keyCodeSplit = originalKeyCode.split("/");
                packageIndex = 0;
                activityIndex = 1;
            } else {
                // .settings.activities.TestActivity com.android.settings
                keyCodeSplit = originalKeyCode.split(" ");
                packageIndex = 1;
                activityIndex = 0;
            }
            // Exactly two non-empty parts are required, e.g. "a/b/c" splits into 3 and ends in the
            // warning and a null result.
            if (keyCodeSplit.length == 2 && keyCodeSplit[0].length() > 0
                    && keyCodeSplit[1].length() > 0) {
                String packageName = keyCodeSplit[packageIndex];
                String activityName = keyCodeSplit[activityIndex];
                //检测此包名的此activity是否存在
                activityExists(packageName, activityName);
                // Example: input "com.example/.Main" gives "com.example/.Main" on the slash form
                // and ".Main com.example" otherwise; the space-form input reverses in the same
                // way.
                if (Machine.HT730 || NewPackageFlag) {
                    return keyCodeSplit[packageIndex] + "/" + keyCodeSplit[activityIndex];
                } else {
                    return keyCodeSplit[activityIndex] + " " + keyCodeSplit[packageIndex];
                }
            } else {
                Log.w(TAG, String.format("The format of keyCode is wrong: %s", originalKeyCode));
            }
        } else { // package name
            // Bare package name: the launcher activities of that package are queried and the first
            // result completes the code.
            PackageManager manager = context.getPackageManager();

            Intent intent = new Intent();
            intent.setPackage(originalKeyCode);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (availableActivities == null) {
                Log.w(TAG, String.format("Didn't find Launcher activity in %s", originalKeyCode));
            } else if (availableActivities.size() < 1) {
                Log.w(TAG, String.format("Didn't find Launcher activity in %s", originalKeyCode));
            } else {
                // activity + " " + package name, or package name + "/" + activity
                String resolvedKeyCode = (Machine.HT730 || NewPackageFlag)
                        ? originalKeyCode + "/" + availableActivities.get(0).activityInfo.name
                        : availableActivities.get(0).activityInfo.name + " " + originalKeyCode;
                Log.d(TAG, "parseKeyCode: resolve - " + resolvedKeyCode);
                return resolvedKeyCode;
            }
        }
        return null;
    }

    /**
     * Checks in turn, stopping at the first match: the package's declared activities when
     * QUERY_ALL_PACKAGES is granted, then its launcher-category activities, then default-category
     * ones, then AppManagementCtrl resolution with ACTION_MAIN plus each of those categories.
     * Names are compared by exact string equality.
     */
    private boolean activityExists(String packageName, String activityName) {
        PackageManager manager = context.getPackageManager();
        // Without this permission the package-info scan is skipped and only the intent queries
        // below are used.
        if (context.checkCallingOrSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
            PackageInfo packageInfo;
            try {
                packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                    for (ActivityInfo activity : packageInfo.activities) {
                        if (activity.name.equals(activityName)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The intent has a package and category but no action, so the query covers every activity
        // in that package with the category.
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (availableActivities != null && availableActivities.size() > 0) {
            for (ResolveInfo activity : availableActivities) {
                if (activity.activityInfo.name.equals(activityName)) {
                    return true;
                }
            }
        }

        // The same intent is reused, so the launcher category is removed first to make this query
        // use the default category alone.
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> action_default = manager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (action_default != null && action_default.size() > 0) {
            for (ResolveInfo activity : action_default) {
                if (activity.activityInfo.name.equals(activityName)) {
                    return true;
                }
            }
        }

        AppManagementCtrl appManageCtrl = new AppManagementCtrl(context);
        // AppManagementCtrl reports success under "errorCode" and the resolved activity under
        // "ResolveInfo_ActivityInfoName".
        Bundle result = appManageCtrl.resolveActivity(Intent.ACTION_MAIN, new String[]{Intent.CATEGORY_LAUNCHER}, packageName);
        if (result.getInt("errorCode") == RESULT_CODE_SUCCESS) {
            String CategoryLauncherResolveActivityName = result.getString("ResolveInfo_ActivityInfoName");
            if (activityName.equals(CategoryLauncherResolveActivityName)) {
                return true;
            }
        }
        // 改用 ACTION_MAIN + Intent.CATEGORY_DEFAULT
        AppManagementCtrl appManageCtrlDefault = new AppManagementCtrl(context);
        Bundle resultDefault = appManageCtrlDefault.resolveActivity(Intent.ACTION_MAIN, new String[]{Intent.CATEGORY_DEFAULT}, packageName);
        if (resultDefault.getInt("errorCode") == RESULT_CODE_SUCCESS) {
            String CategoryLauncherResolveActivityName = resultDefault.getString("ResolveInfo_ActivityInfoName");
            if (activityName.equals(CategoryLauncherResolveActivityName)) {
                return true;
            }
        }

        return false;
    }


    private String parseKeyCodeNew(String originalKeyCode) {
        if (originalKeyCode.matches("\\d+(?:\\.\\d+)?")) {
            // numeric key code
        } else if (originalKeyCode.contains("/")) {
            // default key code
        } else if (originalKeyCode.contains(" ")) {
            // activity + package name
            String[] keyCodeSplit = originalKeyCode.split(" ");
            if (keyCodeSplit.length == 2 && keyCodeSplit[0].length() > 0 && keyCodeSplit[1].length() > 0) {
                originalKeyCode = keyCodeSplit[1] + "/" + keyCodeSplit[0];
            } else {
                Log.w(TAG, String.format("The format of keyCode is wrong: %s", originalKeyCode));
            }
        } else {
            // package name
            PackageManager manager = context.getPackageManager();

            Intent intent = new Intent();
            intent.setPackage(originalKeyCode);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (availableActivities == null) {
                Log.w(TAG, String.format("Didn't find Launcher activity in %s", originalKeyCode));
            } else if (availableActivities.size() < 1) {
                Log.w(TAG, String.format("Didn't find Launcher activity in %s", originalKeyCode));
            } else {
                originalKeyCode += "/" + availableActivities.get(0).activityInfo.name;
                Log.d(TAG, "parseKeyCode: resolve - " + originalKeyCode);
            }
        }
        return originalKeyCode;
    }

    /**
     * Runs one legacy export or import against tmpFilePath and then waits 500 ms; any other action
     * string returns false without doing anything.
     */
    private boolean runProgrammableKeySettingActivity(String action) {
        Log.i(TAG, String.format("runProgrammableKeySettingActivity %s", action));
        if (action.equals(ACTION_KEY_EXPORT)) {
            exportSettings(tmpFilePath);
        } else if (action.equals(ACTION_KEY_IMPORT)) {
            importSettings(tmpFilePath);
        } else {
            return false;
        }
        // wait for toggling complete
        sleep(500);
        return true;
    }

    /**
     * Prefers the legacy proxy when connected, otherwise falls back to KeyAPI; proxy exceptions
     * are printed and swallowed, so the caller cannot see a failed export.
     */
    private void exportSettings(String filePath) {
        if (keyremapCtrlAidl != null) {
            try {
                keyremapCtrlAidl.exportSettings(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null path selects the KeyAPI overload without a folder argument.
            if (filePath == null) {
                KeyAPI.exportSettings(context);
            } else {
                KeyAPI.exportSettings(context, filePath);
            }
        }
    }

    /**
     * Mirrors exportSettings: proxy first, then KeyAPI, with exceptions from the proxy printed and
     * swallowed.
     */
    private void importSettings(String filePath) {
        if (keyremapCtrlAidl != null) {
            try {
                keyremapCtrlAidl.importSettings(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (filePath == null) {
                KeyAPI.importSettings(context);
            } else {
                KeyAPI.importSettings(context, filePath);
            }
        }
    }

    /**
     * Unlike export and import, a proxy failure is rethrown wrapped in RuntimeException, which
     * resetKeyMappings catches to report failure.
     */
    private void resetSetting() {
        if (keyremapCtrlAidl != null) {
            try {
                keyremapCtrlAidl.resetSettings();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            KeyAPI.resetSettings(context);
        }
    }

    /**
     * 產生 ProgramKeyEntity 物件
     */
    private ProgramKeyEntity generateProgramKeyEntity(
            String keyName,
            String keyCode,
            boolean wakeup,
            String broadcastDownAction,
            Bundle[] broadcastDownParams,
            String broadcastUpAction,
            Bundle[] broadcastUpParams,
            Bundle[] startActivityParams) {
        // Builds the entity the legacy path hands to configWriter; returns null as soon as any
        // parameter group fails validation.
        Log.i(TAG, String.format("generateProgramKeyEntity %s - %s", keyName, keyCode));
        ProgramKeyEntity programKeyEntity;
        programKeyEntity = new ProgramKeyEntity();
        programKeyEntity.setKeyName(keyName);
        programKeyEntity.setKeyCode(keyCode);
        // The entity stores wakeup as an int, 1 for true and 0 for false.
        if (wakeup) {
            programKeyEntity.setWakeUp(1);
        } else {
            programKeyEntity.setWakeUp(0);
        }
        // Down parameters are read only when a down action is given; with a null action they are
        // ignored without validation.
        if (broadcastDownAction != null) {
            BroadcastKeyDownEntity broadcastKeyDownEntity = new BroadcastKeyDownEntity();
            broadcastKeyDownEntity.setActionName(broadcastDownAction);
            if (broadcastDownParams != null && broadcastDownParams.length > 0) {
                broadcastKeyDownEntity = parseDownKeyEntity(broadcastKeyDownEntity, broadcastDownParams);
            }
            if (broadcastKeyDownEntity == null) {
                return null;
            } else {
                programKeyEntity.setKeyDownEntity(broadcastKeyDownEntity);
            }
        }
        if (broadcastUpAction != null) {
            BroadcastKeyUpEntity broadcastKeyUpEntity = new BroadcastKeyUpEntity();
            broadcastKeyUpEntity.setActionName(broadcastUpAction);
            if (broadcastUpParams != null && broadcastUpParams.length > 0) {
                broadcastKeyUpEntity = parseUpKeyEntity(broadcastKeyUpEntity, broadcastUpParams);
            }
            if (broadcastKeyUpEntity == null) {
                return null;
            } else {
                programKeyEntity.setKeyUpEntity(broadcastKeyUpEntity);
            }
        }
        // parseStartActivityParams returns null on a bad pair, and that null propagates out to
        // addKeyMappings.
        if (startActivityParams != null && startActivityParams.length > 0) {
            programKeyEntity = parseStartActivityParams(programKeyEntity, startActivityParams);
        }

        return programKeyEntity;
    }


    /**
     * 解析廣播的 DownKey
     */
    private BroadcastKeyDownEntity parseDownKeyEntity(BroadcastKeyDownEntity broadcastKeyDownEntity, Bundle[] broadcastDownParams) {
        // Adds each valid pair to the entity; null entries are skipped, and the first invalid pair
        // discards the entity by returning null.
        if (broadcastDownParams != null && broadcastDownParams.length != 0) {
            for (Bundle mDownParams : broadcastDownParams) {
                if (mDownParams != null) {
                    String key = mDownParams.getString(TAG_KEY);
                    String value = mDownParams.getString(TAG_VALUE);
                    boolean isValidKey = isValidKeyOrValue(key);
                    boolean isValidValue = isValidKeyOrValue(value);
                    if (isValidKey && isValidValue) {
                        broadcastKeyDownEntity.addDownParams(key, value);
                    } else {
                        broadcastKeyDownEntity = null;
                        break;
                    }
                }
            }
        }

        return broadcastKeyDownEntity;
    }

    /**
     * 解析廣播的 UpKey
     */
    private BroadcastKeyUpEntity parseUpKeyEntity(BroadcastKeyUpEntity broadcastKeyUpEntity, Bundle[] broadcastUpParams) {
        // Same rules as parseDownKeyEntity, applied to the key-up entity.
        if (broadcastUpParams != null && broadcastUpParams.length != 0) {
            for (Bundle mUpParams : broadcastUpParams) {
                if (mUpParams != null) {
                    String key = mUpParams.getString(TAG_KEY);
                    String value = mUpParams.getString(TAG_VALUE);
                    boolean isValidKey = isValidKeyOrValue(key);
                    boolean isValidValue = isValidKeyOrValue(value);
                    if (isValidKey && isValidValue) {
                        broadcastKeyUpEntity.addUpParams(key, value);
                    } else {
                        broadcastKeyUpEntity = null;
                        break;
                    }
                }
            }
        }

        return broadcastKeyUpEntity;
    }


    /**
     * 解析 startActivityParams
     */
    private ProgramKeyEntity parseStartActivityParams(ProgramKeyEntity programKeyEntity, Bundle[] startActivityParams) {
        // Same validation rules as the broadcast parsers, except that failure discards the whole
        // ProgramKeyEntity.
        if (startActivityParams != null && startActivityParams.length != 0) {
            for (Bundle mStartActivityParams : startActivityParams) {
                if (mStartActivityParams != null) {
                    String key = mStartActivityParams.getString(TAG_KEY);
                    String value = mStartActivityParams.getString(TAG_VALUE);
                    boolean isValidKey = isValidKeyOrValue(key);
                    boolean isValidValue = isValidKeyOrValue(value);
                    if (isValidKey && isValidValue) {
                        programKeyEntity.addStartActivityParamEntities(key, value);
                    } else {
                        programKeyEntity = null;
                        break;
                    }
                }
            }
        }
        return programKeyEntity;
    }


    /**
     * 判斷key,value的合法性
     */
    private boolean isValidKeyOrValue(String str) {
        // Rejects null, empty and leading-space strings: " id" is invalid, "id " and "id" are
        // valid.
        return !TextUtils.isEmpty(str) && !str.startsWith(" ");
    }

    /**
     * Reflects only whether a reflective connection is currently installed, not whether binding
     * was requested.
     */
    private boolean isAidl() {
        return programmableKeyAIDL != null;
    }

    /**
     * A null reply from the wrapper makes getInt throw, so the caller receives RESULT_CODE_ERROR
     * with that exception's message.
     */
    private Bundle importSettingsByAidl(String importFilePath) {
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        if (isAidl()) {
            try {
                Bundle bundle = programmableKeyAIDL.importSettings(importFilePath);
                // Only the code and message are copied from the service's reply; a missing code
                // becomes -1 and other keys are dropped.
                bundleHandle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE, -1), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "AIDL is null");
        }
        return bundleHandle;
    }

    /**
     * Same re-wrapping and failure handling as importSettingsByAidl, for a folder that already
     * ends in "/".
     */
    private Bundle exportSettingsByAidl(String folderPath) {
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        if (isAidl()) {
            try {
                Bundle bundle = programmableKeyAIDL.exportSettings(folderPath);
                bundleHandle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE, -1), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "AIDL is null");
        }
        return bundleHandle;
    }

    /**
     * Same re-wrapping and failure handling as importSettingsByAidl, with no arguments passed to
     * the remote method.
     */
    private Bundle resetSettingsByAidl() {
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        if (isAidl()) {
            try {
                Bundle bundle = programmableKeyAIDL.resetSettings();
                bundleHandle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE, -1), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "AIDL is null");
        }
        return bundleHandle;
    }

    /**
     * Receives the parameter groups already merged into single Bundles by addKeyMappings.
     */
    private Bundle setKeymappingByAidl(String keyname,
                                       String keycode,
                                       boolean wakeup,
                                       String broadcastDownAction,
                                       Bundle broadcastDownParams,
                                       String broadcastUpAction,
                                       Bundle broadcastUpParams,
                                       Bundle startActivityParams) {

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        if (isAidl()) {
            try {
                // Empty action strings are sent as null, so an empty action and no action reach
                // the service the same way.
                if (broadcastDownAction != null && broadcastDownAction.length() == 0) {
                    broadcastDownAction = null;
                }
                if (broadcastUpAction != null && broadcastUpAction.length() == 0) {
                    broadcastUpAction = null;
                }
                Bundle bundle = programmableKeyAIDL.setKeymapping(keyname,
                        keycode,
                        wakeup,
                        broadcastDownAction,
                        broadcastDownParams,
                        broadcastUpAction,
                        broadcastUpParams,
                        startActivityParams);
                // Only code and message survive; -1 marks a reply without an error code.
                bundleHandle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE, -1), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "AIDL is null");
        }
        return bundleHandle;
    }

    /**
     * KEY MAPPING
     */
    private Bundle getDefaultKeyCodeImp(String keyName) {
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        try {
            FileCtrl mFileCtrl = FileCtrl.getInstance(context);
            String defaultKeyCodesFilePath = "/sdcard/drametix/KeySharp/default_keycodes.txt";
            Bundle mBundle = mFileCtrl.exists(defaultKeyCodesFilePath);
            // The export goes through exportKeyMappings, so it takes the same binding and AIDL or
            // legacy path as a caller-requested export.
            if (mBundle.getInt("errorCode") != RESULT_CODE_SUCCESS) {
                exportKeyMappings("/sdcard/drametix/KeySharp/");
            }

            byte[] data = mFileCtrl.readFromFile(defaultKeyCodesFilePath).getByteArray("Data");
            String xmlString = new String(data);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xmlString)));
            doc.getDocumentElement().normalize();
            // Expects one DefaultKeyCodes element whose KeyName and KeyCode children pair up by
            // position, e.g. KeyName [A, B] and KeyCode [1, 2] give "2" for keyName B.
            NodeList nodeList = doc.getElementsByTagName("DefaultKeyCodes");
            if (nodeList != null) {
                Node node = nodeList.item(0); //DefaultKeyCodes
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    NodeList keyNameList = element.getElementsByTagName("KeyName");
                    for (int index = 0; index < keyNameList.getLength(); index++) {
                        if (keyNameList.item(index).getTextContent().equals(keyName)) {
                            // The KeyCode list is read from the same element, so its index matches
                            // the KeyName index found above.
                            String defaultKeyCode = element.getElementsByTagName("KeyCode").item(index).getTextContent();
                            Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s key code", defaultKeyCode));
                            bundle.putString("DefaultKeyCode", defaultKeyCode);
                            return bundle;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setBundleResult(RESULT_CODE_ERROR, "Parsing default keycode fail");
    }

    /**
     * Available only through the reflective service; a null reply becomes an unsupported error,
     * while a non-null reply is returned unchanged.
     */
    private Bundle getKeymapping(String keyName) {
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle returnBundle;
        if (isAidl()) {
            try {
                returnBundle = programmableKeyAIDL.getKeymapping(keyName);
                if (returnBundle == null) {
                    returnBundle = setBundleResult(RESULT_CODE_ERROR, "Not Support getKeymapping function");
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnBundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            returnBundle = setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        return returnBundle;
    }

    /**
     * Available only through the reflective service; its reply is returned unchanged.
     */
    private Bundle resetKeymapping(String keyName) {
        if (Machine.TB85Plus) {
            return setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle returnBundle;
        if (isAidl()) {
            try {
                returnBundle = programmableKeyAIDL.resetKeymapping(keyName);
            } catch (Exception e) {
                e.printStackTrace();
                returnBundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            returnBundle = setBundleResult(RESULT_CODE_ERROR, "device not supported");
        }
        return returnBundle;
    }

    /**
     * Reached only when isAidl() was true in enableKeyMapping; the reply is reduced to code and
     * message.
     */
    private Bundle enableKeymapping(boolean enable) {

        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        if (isAidl()) {
            try {
                Bundle bundle = programmableKeyAIDL.enableKeymapping(enable);
                bundleHandle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE, -1), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        } else {
            bundleHandle = setBundleResult(RESULT_CODE_ERROR, "AIDL is null");
        }
        return bundleHandle;
    }

    private Bundle getKeymappingEnabled() {
        if (!mServiceHandler.bindService()) {
            return setBundleResult(RESULT_CODE_ERROR, "Bind KeymapService failed");
        }
        Bundle bundleHandle;
        // The default error stays unless the service returns a non-null Bundle, which is passed
        // back unchanged with all its keys.
        bundleHandle = setBundleResult(RESULT_CODE_ERROR, "device not supported");
        if (isAidl()) {
            try {
                Bundle bundle = programmableKeyAIDL.getKeymappingEnabled();
                if (bundle != null) {
                    return bundle;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bundleHandle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            }
        }
        return bundleHandle;
    }
}
