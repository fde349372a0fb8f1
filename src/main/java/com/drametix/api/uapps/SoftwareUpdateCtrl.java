/*
 * Drives a separate agent app's configuration through explicit broadcasts to the receiver named by
 * PKG_USUS and CLS_USUS_API. exportSettings asks the agent to write its config to a fixed
 * temporary file, then polls for that file and copies it to the caller's path. importSettings
 * hands a file path to the agent, and resetSettings sends a bare reset request. Both updateConfig
 * overloads chain these steps: export to CONF_FILE, decrypt, edit the content either as one JSON
 * object or as key=value lines, re-encrypt, write back, then import. Every result is a Bundle
 * holding an error code and message, and every instance shares one static context.
 */
package com.drametix.api.uapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.util.Encryption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Software Update API is used to export, import or reset the config of the USUS APP. Please install the USUS beforehand.
 */

/**The Software Update class is used to control configuration of the USUS Agent.*/
public class SoftwareUpdateCtrl {

    private static final String TAG = "DrametixSDK";
    private static final String PKG_USUS = "com.drametix.usus";
    /**
     * An installed agent whose versionCode is at least this value has its repositories merged into
     * the JSON "Repositories" array. Below it, or when the agent is not installed, only a single
     * ServerUrl is written.
     */
    private static final int US_HAVE_UpdatePolicy_VersionCode = 10112;
    /**
     * This is the working file for updateConfig: it is deleted, exported, edited, then imported;
     * it stays for the agent, which reads it after the import request returns.
     */
    private static final String CONF_FILE = "/sdcard/drametix/usus_config.stxt";
    /**
     * The agent always exports to this fixed path, and exportSettings copies it to the caller's
     * path. The file is deleted before each request and after the copy, so an older export is
     * never taken for the new one.
     */
    private static final String CONF_TMP_FILE = "/sdcard/temp_usus_config.stxt";
    /**
     * These keys are used only for the line format and are matched with startsWith at the start of
     * a line. A longer key that begins with the same text would therefore also be rewritten.
     */
    private static final String CONF_KEY_SERVER_URL = "ServerUrl";
    private static final String CONF_KEY_OP_MODE = "OperationMode";
    private static final String CONF_KEY_POLICY_INSTALLED = "AppUpdatesPolicy";
    private static final String CONF_KEY_POLICY_NEW = "NewAppsPolicy";
    private static final String CONF_KEY_POLICY_INSTALLED_LIST = "SelectedApps";
    private static final String CONF_KEY_PASSCODE = "Passcode";
    /**
     * The action plus the explicit class name set on each intent address the agent's receiver
     * directly.
     */
    private static final String ACTION_USUS_API = "usus.API";
    private static final String CLS_USUS_API = "com.drametix.usus.ApiReceiver";

    //for execting function
    static final String FUNC_IMPORT = "import";
    /**
     * The intents below put the same literal strings ("import", "reset", "export") into their
     * "function" extra.
     */
    static final String FUNC_RESET = "reset";
    static final String FUNC_EXPORT = "export";

    /**Returns the value of the "true" after running the command successfully.*/
    public static final int RESULT_CODE_SUCCESS = 0;
    /**Returns the value of the "false" after running the command unsuccessfully.*/
    public static final int RESULT_CODE_ERROR = 1;
    /**Returns the result code of the run command.*/
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    /**Returns the result message of the run command.*/
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    //======result======
    public static final String KEY_STEP = "ususStep";
    //======action======
    public static final String KEY_ACTION = "ususAction";
    //======file path======
    public static final String KEY_CONF_FILE_PATH = "ususConfFilePath";
    //======config======
    /**For the server URL to be set in the USUS APP.*/
    public static final String KEY_SERVER_URL = "ususServerURL";
    /**For the Update Policy of the installed apps in the USUS APP.*/
    public static final String KEY_POLICY_INSTALLED = "ususUpdatePolicyInstalled";
    /**For the Apps to be checked in the USUS APP.*/
    public static final String KEY_POLICY_INSTALLED_LIST = "ususUpdatePolicyInstalledAppList";
    /**For the New App Policy to be checked in the USUS APP.*/
    public static final String KEY_POLICY_NEW = "ususUpdatePolicyNew";
    /**For the Operation Mode of the apps to be checked in the USUS APP.*/
    public static final String KEY_OP_MODE = "ususOpMode";
    /**For the passcode to be set in the USUS APP.*/
    public static final String KEY_PASSCODE = "ususPasscode";

    /**
     * This field is static, so each new instance replaces the context that all instances read.
     */
    private static Context mContext = null;

    public SoftwareUpdateCtrl(Context context){
        // The application context is kept rather than the caller's, so the static field does not
        // hold on to an Activity or Service.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Every public method returns a bundle built here. Callers test BUNDLE_ERROR_CODE against
     * RESULT_CODE_SUCCESS, and the message is only for display or logging.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg){
        Bundle b = new Bundle();
        b.putInt(BUNDLE_ERROR_CODE, errorCode);
        b.putString(BUNDLE_ERROR_MSG, errorMsg);
        return b;
    }

    /**
     * Updates the USUS agent.
     * @param Repository respository for USUS agent, each entry as "name,url", or [name, url].
     * @param opmode operation mode for USUS agent.
     * @param updatePolicy update policy for USUS agent.
     * @param selectedApps selected apps for USUS agent.
     * @param passcode passcode for the App.
     * @return a bundle object contains status.
     */
    public Bundle updateConfig(ArrayList Repository, int opmode, int updatePolicy, String selectedApps, String passcode){
        // The passcode is masked in the log, while all other arguments are logged as given.
        Log.i(TAG,"SoftwareUpdateCtrl, updateConfig(), opmode:" + opmode +
                ", updatePolicy:" + updatePolicy + ", selectedApps:" + selectedApps + ", passcode:***");

        // An empty list is rejected before any file work. A null list throws NullPointerException
        // here.
        if(Repository.size() == 0) {
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig failed, respository size is zero.");
        }

        String _serverUrl = "";

        /** Check repository data vaild*/
        boolean _IsArry = Repository.stream().allMatch(o -> ((String) o).contains(","));
        boolean _IsDiff = (Repository.size() == 2 && Repository.stream().allMatch(o -> !((String) o).contains(",")));

        if(_IsArry) {
            for (int i=0; i<Repository.size(); i++) {
                String _url = (String) Repository.get(i);
                if(! _url.contains(",")) {
                    return setBundleResult(RESULT_CODE_ERROR,
                            "SoftwareUpdateCtrl, updateConfig failed, respository data no contain separation sign.");
                } else {
                    //Check name, URL value should not be empty.
                    String[] _data = _url.split(",", 2);
                    if( _data[0].isEmpty() || _data[1].isEmpty() ) {
                        return setBundleResult(RESULT_CODE_ERROR,
                                "SoftwareUpdateCtrl, updateConfig failed, respository contain empty data.");
                    }
                    Log.i(TAG,"SoftwareUpdateCtrl, updateConfig(), name:" + _data[0] +
                        ", url:" + _data[1]);
                    // Only the first entry's URL becomes _serverUrl. It is used for agents below
                    // the version threshold and for the line format.
                    if(i == 0) {_serverUrl = _data[1];}
                }
            }
        }
        else {
            //Repository: [Name, URL]
            if(_IsDiff) {
                if (Repository.get(0).toString().isEmpty() || Repository.get(1).toString().isEmpty()) {
                    return setBundleResult(RESULT_CODE_ERROR,
                            "SoftwareUpdateCtrl, updateConfig failed, respository contain empty data.");
                }
                Log.i(TAG, "SoftwareUpdateCtrl, updateConfig(), name:" + Repository.get(0) +
                        ", url:" + Repository.get(1));
                // In the [name, url] shape, the second element is the server URL.
                _serverUrl = Repository.get(1).toString();
            } else {
                return setBundleResult(RESULT_CODE_ERROR,
                          "SoftwareUpdateCtrl, updateConfig failed, respository data no contain separation sign.");
            }
        }

        //verify parameters
        if(opmode != 0 && opmode != 1 && opmode != 2 && opmode != 3){
            // Operation mode must be 0 to 3. It is written through unchanged in both config
            // formats.
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig failed, opmode out of range.");
        }

        //settings
        int _updatePolicy;      //AppUpdatesPolicy value
        int _installedApp;      //UpdatePolicy.InstalledApp
        int _newApp;            //UpdatePolicy.NewApp
        int _remindfornew;      //NewAppsPolicy value

        // The single updatePolicy argument is mapped to both config formats at once. The JSON form
        // uses _installedApp and _newApp as booleans, and the line form uses _updatePolicy and
        // _remindfornew. For example, updatePolicy 2 gives AppUpdatesPolicy=1, NewAppsPolicy=1,
        // InstalledApp false and NewApp true.
        switch ( updatePolicy ) {
            case 0:
                _updatePolicy                =  1;
                _installedApp                =  1;
                _newApp                      =  1;
                _remindfornew                =  0;
                break;
            case 1:
                _updatePolicy                =  0;
                _installedApp                =  1;
                _newApp                      =  0;
                _remindfornew                =  0;
                break;
            case 2:
                _updatePolicy                =  1;
                _installedApp                =  0;
                _newApp                      =  1;
                _remindfornew                =  1;
                break;
            case 3:
                _updatePolicy                =  2;
                _installedApp                =  0;
                _newApp                      =  0;
                _remindfornew                =  0;
                break;
            default:
                return setBundleResult(RESULT_CODE_ERROR,
                        "SoftwareUpdateCtrl, updateConfig failed, updatePolicy out of range.");
        }

        // The file is deleted before exporting so the existence check below can only pass for a
        // freshly exported file. Success is judged by the file existing, not by the bundle
        // exportSettings returns.
        File file = new File(CONF_FILE);
        if(file.exists()){
            file.delete();
        }
        exportSettings(CONF_FILE);
        //wait till file is created
        int retry = 0;
        // exportSettings has already blocked for up to 5 seconds. This loop then waits at most 11
        // more sleeps of 100 ms, about 1.1 seconds, so the whole call blocks the calling thread
        // and does not belong on the main thread.
        while (!file.exists()){
            try{
                Thread.sleep(100);
            }
            catch (Exception e){
                //ignore the exception
            }
            if(++retry > 10)
                break;
        }
        if(!file.exists()){
            return setBundleResult(RESULT_CODE_ERROR,
                "SoftwareUpdateCtrl, updateConfig failed, Export config fail.");
        }
        //parse the file
        String configData = "";
        // FileCtrl returns the raw bytes under "Data". They are decrypted and read as UTF-8, and
        // any exception here, including missing data, ends the update with an error bundle.
        FileCtrl fc = FileCtrl.getInstance(mContext);
        try {
            Bundle b = fc.readFromFile(CONF_FILE);
            byte[] data = b.getByteArray("Data");
            configData = new String(Encryption.Decrypt(data), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, updateConfig IOException: %s",ex.getMessage()));
        }

        String[] sepStr = configData.split("\n");
        boolean isJSONConfig = false;
        // The format is chosen by whether the whole content parses as one JSON object. Anything
        // else is handled as newline-separated key=value lines.
        try {
            new JSONObject(configData);
            isJSONConfig = true;
        } catch (Exception e) {
            //not a JSON config
        }

        //Detect USUS APP version
        boolean isJsonVer =  false;
        // isJsonVer is set only when the agent package is installed with a versionCode at or above
        // US_HAVE_UpdatePolicy_VersionCode.
        List<PackageInfo> installedPackages = mContext.getPackageManager().getInstalledPackages(0);
        if( ! installedPackages.isEmpty()){
            for(PackageInfo packageInfo : installedPackages)
            {
                if(packageInfo.packageName.equals(PKG_USUS)) {
                    if ( packageInfo.versionCode >= US_HAVE_UpdatePolicy_VersionCode){
                        isJsonVer =  true;
                    }
                }
            }
        }

        if (isJSONConfig){
            try{
                JSONObject Config                   =       new JSONObject(configData);
                // SelectedApps, OperationMode and Passcode are overwritten unconditionally. The
                // config must already contain an "UpdatePolicy" object, or getJSONObject throws.
                // Any JSONException in this block leaves configData empty, and that empty content
                // is still encrypted, written and imported.
                Config.put("SelectedApps",              selectedApps);
                Config.put(CONF_KEY_OP_MODE    ,        opmode);
                Config.put(CONF_KEY_PASSCODE   ,        passcode);
                JSONObject _updatepolicy            =   Config.getJSONObject("UpdatePolicy");
                _updatepolicy.put("InstalledApp",       _installedApp == 0 ? false : true);
                _updatepolicy.put("NewApp",             _newApp == 0 ? false : true);
                if( isJsonVer == true ){
                    JSONArray jsonArray = Config.getJSONArray("Repositories");
                    // This reclassifies the input with the same two tests used during validation
                    // above, so exactly one of these branches runs.
                    boolean _repoIsArry = Repository.stream().allMatch(o -> ((String) o).contains(","));
                    boolean _repoIsDiff = (Repository.size() == 2 && Repository.stream().allMatch(o -> !((String) o).contains(",")));
                    if(_repoIsArry) {
                        for (int i=0; i<Repository.size(); i++) {
                            String[] _data = ((String) Repository.get(i)).split(",", 2);

                            String name = _data[0];
                            String url = _data[1];

                            //check Repository duplication
                            for (int z = 0; z < jsonArray.length(); z++) {
                                // Each element is compared by re-parsing its string form. An
                                // element without a "Name" makes get throw JSONException, which
                                // abandons the whole edit in the catch below.
                                if( new JSONObject( jsonArray.get(z).toString() ).get("Name").equals(name) ) {
                                    jsonArray.remove(z);
                                }
                            }
                            JSONObject repository = new JSONObject();
                                    repository.put("Enabled", true)
                                            .put("Name", name)
                                            .put("URL", url);
                            jsonArray.put(repository);
                        }
                    } else if(_repoIsDiff){
                        //Repository: [Name, URL]
                        String name = Repository.get(0).toString();
                        String url = Repository.get(1).toString();

                        //check Repository duplication
                        for (int z = 0; z < jsonArray.length(); z++) {
                                // This is the same replacement by Name as in the comma-separated
                                // branch, here for the single [name, url] pair.
                                if( new JSONObject( jsonArray.get(z).toString() ).get("Name").equals(name) ) {
                                    jsonArray.remove(z);
                                }
                        }

                        JSONObject repository = new JSONObject();
                                repository.put("Enabled", true)
                                        .put("Name", name)
                                        .put("URL", url);
                        jsonArray.put(repository);
                    }
                }
                else {
                    // Older agents have no repository list, so only the first repository's URL is
                    // stored, as ServerUrl.
                    Config.put("ServerUrl",             _serverUrl);
                }
                configData                          =   Config.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                configData                          =   "";
            }
        }
        else {
            // Each line that starts with a known key is replaced whole by "key=value". Other lines
            // are kept as they are, and keys missing from the export are not added. For example,
            // "OperationMode=0" with opmode 2 becomes "OperationMode=2".
            for(int i=0; i<sepStr.length; i++) {
                if (sepStr[i].startsWith(CONF_KEY_SERVER_URL) && _serverUrl != null) {
                    sepStr[i] = String.format("%s=%s", CONF_KEY_SERVER_URL, _serverUrl);
                }
                else if(sepStr[i].startsWith(CONF_KEY_OP_MODE) && opmode != -1){
                    sepStr[i] = String.format("%s=%d", CONF_KEY_OP_MODE, opmode);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_INSTALLED)){
                    // The line format takes the mapped integers from the switch, not the raw
                    // updatePolicy argument.
                    sepStr[i] = String.format("%s=%d", CONF_KEY_POLICY_INSTALLED, _updatePolicy);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_INSTALLED_LIST) && selectedApps != null){
                    sepStr[i] = String.format("%s=%s",CONF_KEY_POLICY_INSTALLED_LIST, selectedApps);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_NEW)){
                    sepStr[i] = String.format("%s=%d", CONF_KEY_POLICY_NEW, _remindfornew);
                }
                else if(sepStr[i].startsWith(CONF_KEY_PASSCODE)){
                    sepStr[i] = String.format("%s=%s", CONF_KEY_PASSCODE, passcode);
                }
            }
            if(sepStr.length < 1){
                return setBundleResult(RESULT_CODE_ERROR,
                        "SoftwareUpdateCtrl, updateConfig failed. config is empty");
            }
            // The lines are rejoined with "\n". String.split drops trailing empty strings, so
            // blank lines at the end of the exported file are not written back.
            StringBuilder sb = new StringBuilder(sepStr[0]);
            if(sepStr.length > 1){
                for(int i=1; i < sepStr.length; i++){
                    sb.append("\n");
                    sb.append(sepStr[i]);
                }
            }
            configData = sb.toString();
        }
        //save the file
        try{
            // The edited content is encrypted again and written over the same file that
            // importSettings then passes to the agent.
            fc.writeToFile(CONF_FILE, Encryption.Encrypt(configData.getBytes("UTF-8")));
        } catch (Exception ex) {
            ex.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, updateConfig Exception: %s", ex.getMessage()));
        }
        Bundle b = importSettings(CONF_FILE);
        // The import's own message is replaced by a generic one. Success here means only that the
        // import request was sent, not that the agent applied it.
        if(b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS){
            b = setBundleResult(RESULT_CODE_SUCCESS, "SoftwareUpdateCtrl, updateConfig success");
        } else {
            b = setBundleResult(RESULT_CODE_ERROR, "SoftwareUpdateCtrl, updateConfig failed");
        }
        return b;
    }

    /**
     * Updates the USUS agent.
     * @param serverUrl the server URL for the agent.
     * @param opmode operation mode for USUS agent.
     * @param policyInstalled installed App update policy for USUS agent.
     * @param selectedApps selected apps for USUS agent.
     * @param policyNew new App update policy for USUS agent.
     * @param passcode passcode for the App.
     * @return a bundle object contains status.
     */
    public Bundle updateConfig(String serverUrl, int opmode, int policyInstalled,
     String selectedApps, int policyNew, String passcode){
        Log.i(TAG,"SoftwareUpdateCtrl, updateConfig(), serverUrl:" + serverUrl + ", opmode:" + opmode +
                ", policyInstalled:" + policyInstalled + ", selectedApps:" + selectedApps + ", policyNew:" + policyNew +
                ", passcode:***");

        // The rules are: serverUrl non-empty, opmode 0 to 3, policyInstalled 0 to 2, and policyNew
        // 0 or 1. Each failure returns before any file is touched.
        if(TextUtils.isEmpty(serverUrl)){
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig() failed: serverUrl cannot be empty.");
        }
        if (!(opmode==0 || opmode==1 || opmode==2 || opmode==3)) {
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig failed");
        }
        if (!(policyInstalled==0 || policyInstalled==1 || policyInstalled==2)) {
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig failed");
        }
        if (!(policyNew==0 || policyNew==1)) {
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, updateConfig failed");
        }
        // This is the same export, wait, read and decrypt sequence as in the repository overload,
        // including up to about 6 seconds of blocking.
        File file = new File(CONF_FILE);
        if(file.exists()){
            file.delete();
        }
        exportSettings(CONF_FILE);
        //wait till file is created
        int retry = 0;
        while (!file.exists()){
            try{
                Thread.sleep(100);
            }
            catch (Exception e){
                //ignore the exception
            }
            if(++retry > 10)
                break;
        }
        if(!file.exists()){
            return setBundleResult(RESULT_CODE_ERROR,
                "SoftwareUpdateCtrl, updateConfig failed, Export config fail.");
        }
        //parse the file
        String configData = "";
        FileCtrl fc = FileCtrl.getInstance(mContext);
        try {
            Bundle b = fc.readFromFile(CONF_FILE);
            byte[] data = b.getByteArray("Data");
            configData = new String(Encryption.Decrypt(data), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, updateConfig IOException: %s",ex.getMessage()));
        }
        String[] sepStr = configData.split("\n");
        boolean isJSONConfig = false;
        try {
            new JSONObject(configData);
            isJSONConfig = true;
        } catch (Exception e) {
            //not a JSON config
        }
        if (isJSONConfig) {
          try{
            JSONObject Config                   =       new JSONObject(configData);
            Config.put("SelectedApps",              selectedApps);
            // This overload always writes ServerUrl and never touches "Repositories", whatever the
            // agent's version.
            Config.put("ServerUrl",                 serverUrl);
            Config.put(CONF_KEY_OP_MODE    ,        opmode);
            Config.put(CONF_KEY_PASSCODE   ,        passcode);
            JSONObject _updatepolicy            =   Config.getJSONObject("UpdatePolicy");
            boolean bInstalledApp               =   false;
            boolean bNewApp                     =   false;
            // The two arguments fold into two booleans. (0,0) gives InstalledApp true and NewApp
            // false. (1,1) gives false and true. policyInstalled 2 gives false and false for
            // either policyNew. The mixed cases (0,1) and (1,0) fall to the last branch and give
            // true and true.
            if ((policyInstalled == 0) && (policyNew == 0)) {
                bInstalledApp= true;
                bNewApp= false;
            } else if ((policyInstalled == 1) && (policyNew == 1)) {
                bInstalledApp= false;
                bNewApp= true;
            } else if (policyInstalled == 2) {
                bInstalledApp= false;
                bNewApp= false;
            } else {
                bInstalledApp= true;
                bNewApp= true;
            }
            _updatepolicy.put("InstalledApp",       bInstalledApp);
            _updatepolicy.put("NewApp",             bNewApp);
            configData                          =   Config.toString();
          } catch (JSONException e) {
                e.printStackTrace();
                configData                      =   "";
          }
        }
        else {
            // Unlike the repository overload, the line format here writes policyInstalled and
            // policyNew exactly as passed, with no mapping.
            for(int i=0; i<sepStr.length; i++) {
                if (sepStr[i].startsWith(CONF_KEY_SERVER_URL) && serverUrl != null) {
                    sepStr[i] = String.format("%s=%s", CONF_KEY_SERVER_URL, serverUrl);
                }
                else if(sepStr[i].startsWith(CONF_KEY_OP_MODE) && opmode != -1){
                    sepStr[i] = String.format("%s=%d", CONF_KEY_OP_MODE, opmode);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_INSTALLED) && policyInstalled != -1){
                    sepStr[i] = String.format("%s=%d", CONF_KEY_POLICY_INSTALLED, policyInstalled);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_INSTALLED_LIST) && selectedApps != null){
                    sepStr[i] = String.format("%s=%s",CONF_KEY_POLICY_INSTALLED_LIST, selectedApps);
                }
                else if(sepStr[i].startsWith(CONF_KEY_POLICY_NEW)){
                    sepStr[i] = String.format("%s=%d", CONF_KEY_POLICY_NEW, policyNew);
                }
                else if(sepStr[i].startsWith(CONF_KEY_PASSCODE)){
                    sepStr[i] = String.format("%s=%s", CONF_KEY_PASSCODE, passcode);
                }
            }
            if(sepStr.length < 1){
                return setBundleResult(RESULT_CODE_ERROR,
                        "SoftwareUpdateCtrl, updateConfig failed. config is empty");
            }
            // As above, lines are rejoined with "\n" and trailing blank lines are lost.
            StringBuilder sb = new StringBuilder(sepStr[0]);
            if(sepStr.length > 1){
                for(int i=1; i < sepStr.length; i++){
                    sb.append("\n");
                    sb.append(sepStr[i]);
                }
            }
            configData = sb.toString();
        }

        //save the file
        try{
            fc.writeToFile(CONF_FILE, Encryption.Encrypt(configData.getBytes("UTF-8")));
        } catch (Exception ex) {
            ex.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, updateConfig Exception: %s", ex.getMessage()));
        }
        // The outcome reflects only whether the import broadcast was sent.
        Bundle b = importSettings(CONF_FILE);
        if(b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS){
            b = setBundleResult(RESULT_CODE_SUCCESS, "SoftwareUpdateCtrl, updateConfig success");
        } else {
            b = setBundleResult(RESULT_CODE_ERROR, "SoftwareUpdateCtrl, updateConfig failed");
        }
        return b;
    }

    /**
     * Export the UpdatePolicy config of the USUS Agent.
     * @param filepath the location for the configuration file.
     * @return a bundle object contains status.
     */
    public Bundle exportSettings(String filepath){
        Log.i(TAG, "SoftwareUpdateCtrl, exportSettings(), filepath:" + filepath);
        // An empty or null path fails before any request is sent.
        if(TextUtils.isEmpty(filepath)){
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, exportSettings() failed: filepath cannot be empty.");
        }
        Bundle b = setBundleResult(RESULT_CODE_SUCCESS, "SoftwareUpdateCtrl, exportSettings success");
        try{
            FileCtrl fc = FileCtrl.getInstance(mContext);

            // A successful conversion replaces the path with "REAL_PATH". A "NOT_EXIST" message
            // fails the export, and any other failure keeps the caller's path. A failure with no
            // message throws inside the try and becomes an exception result.
            Bundle pathB = fc.pathConverter(filepath);
            if(pathB.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS){
                filepath = pathB.getString("REAL_PATH");
            }else if(pathB.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")){
                return setBundleResult(RESULT_CODE_ERROR,
                        "SoftwareUpdateCtrl, exportSettings() failed: filepath not exist.");
            }

            File f = new File(filepath);
            // A directory or a path ending in "/" gets the default file name appended, e.g.
            // "/sdcard/backup/" becomes "/sdcard/backup//usus_config.stxt".
            if((f.exists() && f.isDirectory()) || filepath.endsWith("/")){
                filepath = filepath+"/usus_config.stxt";
            }

            // The temporary file is cleared first, so the poll below only sees a file written in
            // response to this request.
            fc.deleteFile(CONF_TMP_FILE);

            Intent intent = new Intent(ACTION_USUS_API);
            intent.putExtra("function", "export");
            // The agent always writes to CONF_TMP_FILE, never to the caller's path, which is
            // reached only through the copy below.
            intent.putExtra("path",  CONF_TMP_FILE);
            //also deliver to USUS when it is in the stopped state
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            intent.setClassName(PKG_USUS, CLS_USUS_API);
            mContext.sendBroadcast(intent);
            // The poll checks every 100 ms for up to 5000 ms. When the temporary file appears, it
            // is copied to the target, deleted and success is returned. If it does not appear in
            // time, an error is returned. Either way the calling thread is blocked throughout.
            long startTS = System.currentTimeMillis();
            Bundle existB;
            do{
                Thread.sleep(100);
                existB = fc.exists(CONF_TMP_FILE);
                if(existB.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS){
                    fc.copyFile(CONF_TMP_FILE, filepath);
                    fc.deleteFile(CONF_TMP_FILE);
                    return b;
                }
                if(System.currentTimeMillis() > startTS + 5000){
                    //timeout
                    return setBundleResult(RESULT_CODE_ERROR, "SoftwareUpdateCtrl, exportSettings failed");
                }
            }while(existB.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR);
        }catch (Exception ex){
            ex.printStackTrace();
            b = setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, exportSettings Exception: %s",ex.getMessage()));
        }
        return b;
    }

    /**
     * Import the UpdatePolicy config of the USUS Agent.
     * @param filepath the location for the configuration file.
     * @return a bundle object contains status.
     */
    public Bundle importSettings(String filepath){
        Log.i(TAG, "SoftwareUpdateCtrl, importSettings(), filepath:" + filepath);
        if(TextUtils.isEmpty(filepath)){
            return setBundleResult(RESULT_CODE_ERROR,
                    "SoftwareUpdateCtrl, importSettings() failed: filepath cannot be empty.");
        }
        // This success result is returned unless a check fails or an exception replaces it.
        Bundle b = setBundleResult(RESULT_CODE_SUCCESS, "SoftwareUpdateCtrl, importSettings success");
        try{
            FileCtrl fc = FileCtrl.getInstance(mContext);

            Bundle pathB = fc.pathConverter(filepath);
            if(pathB.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS){
                filepath = pathB.getString("REAL_PATH");
            }else if(pathB.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")){
                return setBundleResult(RESULT_CODE_ERROR,
                        "SoftwareUpdateCtrl, importSettings() failed: filepath not exist.");
            }

            File f = new File(filepath);
            if((f.exists() && f.isDirectory()) || filepath.endsWith("/")){
                filepath = filepath+"/usus_config.stxt";
            }
            // The file must exist before the agent is asked to import it. After that, success only
            // means the broadcast was sent, because the agent reads the file on its own time.
            if(fc.exists(filepath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR){
                return setBundleResult(RESULT_CODE_ERROR, "SoftwareUpdateCtrl, importSettings failed");
            }
            Intent intent = new Intent(ACTION_USUS_API);
            intent.putExtra("function", "import");
            intent.putExtra("path",  filepath);
            //also deliver to USUS when it is in the stopped state
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            intent.setClassName(PKG_USUS, CLS_USUS_API);
            mContext.sendBroadcast(intent);
        }catch (Exception ex){
            ex.printStackTrace();
            b = setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, importSettings Exception: %s",ex.getMessage()));
        }
        return b;
    }

    /**
     * Reset the UpdatePolicy config of the USUS Agent.
     * @return a bundle object contains status.
     */
    public Bundle resetSettings() {
        // No file is involved: the result is success whenever sendBroadcast does not throw,
        // whether or not the agent handles the request.
        Bundle b = setBundleResult(RESULT_CODE_SUCCESS, "SoftwareUpdateCtrl, resetSettings success");
        Log.i(TAG, "SoftwareUpdateCtrl, resetSettings()");
        try{
            Intent intent = new Intent(ACTION_USUS_API);
            intent.putExtra("function", "reset");
            intent.setClassName(PKG_USUS, CLS_USUS_API);
            //also deliver to USUS when it is in the stopped state
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
        }catch (Exception ex){
            ex.printStackTrace();
            b = setBundleResult(RESULT_CODE_ERROR, String.format("SoftwareUpdateCtrl, resetSettings Exception: %s",ex.getMessage()));
        }
        return b;
    }
}
