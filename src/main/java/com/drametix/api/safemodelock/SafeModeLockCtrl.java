/*
 * Wraps a bound remote service in another package to read and set a safe mode lock, through one
 * shared instance. The two query methods call tryToBindService, which refuses on the main thread,
 * then use the mAidl proxy that the connection callback sets and clears, holding a ServiceHandler
 * ticket around each remote call. Setting the lock does not use the binder: it checks that the
 * given package is a launcher, then starts an activity in the service package with "enable",
 * "launcher" and optional "password" extras. Each result is a Bundle keyed by errorCode and
 * errorMsg, built locally or returned by the service.
 */
package com.drametix.api.safemodelock;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.app.AppManagementCtrl;
import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.ISafeModeLockCtrlAidl;

import java.util.List;

/**
 * <h2>進入安全模式防鎖殼</h2>
 * Safe Mode device lock
 */
public class SafeModeLockCtrl {

  private static final String TAG = "DrametixSDK.SafeModeLockCtrl";
  private static final String PKG_API = "com.drametix.dmservice";
  private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.safemoelock";
  private static final String ACTIVITY_NAME = "com.drametix.dmservice.safemodelock.SafeModeLock";
  private Context mContext;
  private ISafeModeLockCtrlAidl mAidl;
  /**
   * The single instance handed out by getInstance; it lives for the whole process once created.
   */
  private static SafeModeLockCtrl mInstance;
  private int mServiceChecked = -1; //1:true, 0:false, -1:not check yet

  /**
   * Static, so it is built once and shared by every instance; it does the binding and hands out
   * the tickets used around remote calls.
   */
  private static ServiceHandler mServiceHandler;

  /**
   * Private, so callers must go through getInstance and share one instance.
   */
  private SafeModeLockCtrl(Context context) {
    mContext = context.getApplicationContext();

    // Only the first construction creates the handler, so the application context seen at that
    // time is the one it binds with.
    if (mServiceHandler == null) {
      mServiceHandler = new ServiceHandler(mContext, PKG_API, ACTION_BIND_SERVICE,
          createServiceConnectionCallback());
    }

    if (mServiceChecked == -1) checkServiceIsInstalled();
  }

  /** Result OK */
  public static final int RESULT_CODE_SUCCESS = 0;
  /** Result Error */
  public static final int RESULT_CODE_ERROR = 1;

  /** Bundle之錯誤代碼 */
  public static final String BUNDLE_ERROR_CODE = "errorCode";
  /** Bundle之錯誤訊息 */
  public static final String BUNDLE_ERROR_MSG = "errorMsg";

  /**
   * Returns the shared instance, creating it on first use
   * @param context
   * @return
   */
  public static synchronized SafeModeLockCtrl getInstance(Context context) {
    // Synchronized so two threads cannot each build an instance; once it exists, the context
    // passed on later calls is ignored.
    if (mInstance == null) mInstance = new SafeModeLockCtrl(context);

    return mInstance;
  }

  /**
   * Keeps mAidl in step with the connection: set on connect, and cleared on disconnect or binding
   * death. That is why each query checks it for null before calling.
   */
  private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
    return new ServiceHandler.ServiceConnectionCallback() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, String.format("Service %s is connected", componentName.getShortClassName()));
        mAidl = ISafeModeLockCtrlAidl.Stub.asInterface(iBinder);
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG, String.format("Service %s is disconnected", componentName.getShortClassName()));
        mAidl = null;
      }

      @Override
      public void onBindingDied(ComponentName name) {
        mAidl = null;
      }
    };
  }

  /**
   * Scans the installed applications for the service package and records 1 if found, 0 if not; it
   * returns at once when a result is already recorded.
   */
  private void checkServiceIsInstalled() {
    if (mServiceChecked != -1) return;

    List<ApplicationInfo> packages;
    PackageManager pm;
    pm = mContext.getPackageManager();
    packages = pm.getInstalledApplications(0);
    boolean isExist = false;
    for (ApplicationInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(PKG_API)) {
        isExist = true;
        break;
      }
    }

    if (isExist) {
      Log.d(TAG, "package com.drametix.dmservice is found.");
      mServiceChecked = 1;
    } else {
      Log.d(TAG, "package com.drametix.dmservice is not found");
      mServiceChecked = 0;
    }
  }

  /**
   * Builds the two-key result Bundle used for every locally made success or error result.
   */
  private Bundle setBundleResult(int errorCode, String errorMessage) {
    Bundle rtnBundle = new Bundle();
    rtnBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
    rtnBundle.putString(BUNDLE_ERROR_MSG, errorMessage);
    return rtnBundle;
  }

  /**
   * Throws only when the current thread's looper is the main looper; a thread with no looper gets
   * null from myLooper and passes.
   */
  private void ensureNotOnMainThread(Context context) throws IllegalStateException {
    Looper looper = Looper.myLooper();
    if (looper != null && looper == context.getMainLooper()) {
      throw new IllegalStateException(
          "calling this from your main thread can lead to deadlock");
    }
  }

  /**
   * Returns false without binding when called on the main thread, and otherwise whatever
   * bindService reports.
   */
  private boolean tryToBindService() {
    try {
      ensureNotOnMainThread(mContext);
    }
    catch (IllegalStateException e) {
      e.printStackTrace();
      return false;
    }
    return mServiceHandler.bindService();
  }

  /**
   * 查詢防鎖殼狀態
   * Query the status of the anti-tamper screen
   * @return Bundle
   */
  public Bundle isSafeModeLockEnabled() {
    Bundle result = new Bundle();
    // A false return covers both a main-thread call and a bind request that failed.
    if(!tryToBindService()){
      return setBundleResult(RESULT_CODE_ERROR,"SafeModeLockCtrl, isSafeModeLockEnabled failed: can't be in main thread. DMService version must be 1.2.28 or higher.");
    }

    // The bind request may succeed before the connection callback has run, so mAidl can still be
    // null here.
    if(mAidl == null){
      return setBundleResult(RESULT_CODE_ERROR,"SafeModeLockCtrl, isSafeModeLockEnabled failed: bind service fail.");
    }

    // The ticket is released after the try block, so an Exception from the remote call still
    // reaches the release.
    long handle = mServiceHandler.getImmortalTicket();

    try {
      // The service's Bundle is returned as it comes, with no check of its contents.
      result = mAidl.isSafeModeLockEnabled();
    }
    catch (Exception e) {
      result = setBundleResult(RESULT_CODE_ERROR,
          "SafeModeLockCtrl, isSafeModeLockEnabled failed: " + e.getMessage());
    }
    mServiceHandler.releaseTicket(handle);

    return result;
  }

  /**
   * 取得當前的預設Launcher Package名稱（防鎖殼功能使用API開AP的Action_Main使用）
   * (Obtain the current default Launcher Package name. Use the Action_Main of the API to open the AP for the anti-tamper function)
   * @return Bundle
   */
  public Bundle getLauncherPackageName() {
    Bundle result = new Bundle();
    if(!tryToBindService()){
      return setBundleResult(RESULT_CODE_ERROR,"SafeModeLockCtrl, getLauncherPackageName failed: can't be in main thread .");
    }

    if(mAidl == null){
      return setBundleResult(RESULT_CODE_ERROR,"SafeModeLockCtrl, getLauncherPackageName failed: bind service fail.");
    }

    // Same ticket pattern as isSafeModeLockEnabled: taken after the null check, released whether
    // or not the call throws.
    long handle = mServiceHandler.getImmortalTicket();

    try {
      result = mAidl.getLauncherPackageName();
    }
    catch (Exception e) {
      result = setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, getLauncherPackageName failed: " + e.getMessage());
    }

    mServiceHandler.releaseTicket(handle);

    return result;
  }

  /**
   * 設定安全模式防鎖殼
   * 先呼叫“ getLauncherPackageName（）”以檢查當前預設的Launcher Package
   * Set safety mode padlock
   * first call "getLauncherPackageName()" to check the currently default Launcher Package
   * @param isOpen             防鎖殼開關(Anti-Lock Switch)
   * @param launcherDefaultPkg 預設的Launcher Package名稱(Launcher Package名稱：需要使用唯一使用BOOT_COMPLETED事件開AP的AP增了防鎖殼判斷)
   *                           (pre-set Launcher Package name: AP which uniquely uses the BOOT_COMPLETED event to start the AP plus anti-tamper needs to be judged)
   * @return Bundle
   */
  public Bundle setSafeModeLock(boolean isOpen, String launcherDefaultPkg) {
    // Null or "" is rejected. A name made only of spaces skips the launcher check below and goes
    // on to start the activity.
    if (TextUtils.isEmpty(launcherDefaultPkg)) {
      return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: launcherPackageName cannot be empty.");
    } else if (!launcherDefaultPkg.trim().isEmpty()) {
      if (!isLauncherApp(launcherDefaultPkg)) {
        return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: launcherPackageName is not a launcher app.");
      }
    }

    // When opening, the extras carry enable=true plus the launcher name; when closing, only
    // enable=false is sent and the launcher name is dropped.
    Bundle bundle = new Bundle();
    if (isOpen) {
      bundle.putBoolean("enable", true);
      bundle.putString("launcher", launcherDefaultPkg);
    } else {
      bundle.putBoolean("enable", false);
    }
    Intent intent = new Intent();
    intent.setClassName(PKG_API, ACTIVITY_NAME);
    intent.putExtras(bundle);
    // NEW_TASK is needed because the activity is started from the application context, not from an
    // activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Success only means the activity was started; whether the lock took effect is not reported
    // back here.
    try {
      mContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: " + e.getMessage());
    }

    return setBundleResult(RESULT_CODE_SUCCESS, "Start safe mode lock api successfully");
  }

  /**
   * 設定安全模式防鎖殼(設置SafeModeLock密碼)
   * 先呼叫“ getLauncherPackageName（）”以檢查當前預設的Launcher Package
   * Set safety mode shell lock (set SafeModeLock password)
   * first call "getLauncherPackageName()" to check the currently default Launcher Package
   * @param isOpen             防鎖殼開關(Anti-lock shell switch)
   * @param launcherDefaultPkg 預設的Launcher Package名稱(Launcher Package名稱：需要使用唯一使用BOOT_COMPLETED事件開AP的AP增了防鎖殼判斷)
   *                           (pre-set Launcher Package name: AP which uniquely uses the BOOT_COMPLETED event to start the AP plus anti-tamper needs to be judged)
   * @param password           防鎖殼的密碼
   * @param password           anti-lock shell password
   */
  public Bundle setSafeModeLock(boolean isOpen, String launcherDefaultPkg, String password) {
    if (TextUtils.isEmpty(launcherDefaultPkg)) {
      return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: launcherPackageName cannot be empty.");
    } else if (!launcherDefaultPkg.trim().isEmpty()) {
      if (!isLauncherApp(launcherDefaultPkg)) {
        return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: launcherPackageName is not a launcher app.");
      }
    }

    Bundle bundle = new Bundle();
    if (isOpen) {
      bundle.putBoolean("enable", true);
      bundle.putString("launcher", launcherDefaultPkg);
      // The password extra is added only when non-empty, so a null or "" password opens the lock
      // with no password extra.
      if (!TextUtils.isEmpty(password)) bundle.putString("password", password);
    } else {
      bundle.putBoolean("enable", false);
    }
    Intent intent = new Intent();
    intent.setClassName(PKG_API, ACTIVITY_NAME);
    intent.putExtras(bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      mContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      return setBundleResult(RESULT_CODE_ERROR, "SafeModeLockCtrl, setSafeModeLock failed: " + e.getMessage());
    }

    return setBundleResult(RESULT_CODE_SUCCESS, "Start safe mode lock api successfully");
  }

  /**
   * On R and above, it asks AppManagementCtrl to resolve a MAIN/HOME activity in the package.
   * Below R, it queries HOME+DEFAULT activities locally, and falls back to the same
   * AppManagementCtrl call only when that query finds nothing.
   */
  private boolean isLauncherApp(String pkgName){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
      Bundle bundle = new AppManagementCtrl(mContext).resolveActivity(Intent.ACTION_MAIN, new String[]{ Intent.CATEGORY_HOME }, pkgName);
      if(bundle != null){
        // Bundle.getInt gives 0 for a missing key, so a returned Bundle without errorCode also
        // counts as success.
        return bundle.getInt("errorCode") == RESULT_CODE_SUCCESS;
      }
      return false;
    }
    PackageManager pm = mContext.getPackageManager();
    boolean isLauncher = false;

    Intent intent =  new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
    if (resolveInfoList.isEmpty()) {
      Bundle bundle = new AppManagementCtrl(mContext).resolveActivity(Intent.ACTION_MAIN, new String[]{ Intent.CATEGORY_HOME }, pkgName);
      if(bundle != null){
        return bundle.getInt("errorCode") == RESULT_CODE_SUCCESS;
      }
      return false;
    }
    // The comparison ignores case, and any match sets the flag. Example: entries com.a.home and
    // com.b.launcher with pkgName "COM.B.Launcher" give true.
    for(ResolveInfo resolveInfo : resolveInfoList){
      String resolvePkg = resolveInfo.activityInfo.packageName;
      if(resolvePkg.equalsIgnoreCase(pkgName)){
        isLauncher = true;
      }
    }
    return isLauncher;
  }
}
