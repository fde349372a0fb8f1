/*
 * Maps device key codes to key names through a static table and reads or writes each key's
 * assigned function code through KeymappingCtrl. The constructor turns key mapping on and adds
 * PROG_1 entries that depend on Build.MODEL. Both the setter and the getter look up the name first
 * and throw IllegalArgumentException for any code missing from the table. Every Bundle the
 * controller returns goes through checkError, which turns a non-zero errorCode into a
 * RuntimeException.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.key;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drametix.api.keymap.KeymappingCtrl;

import java.util.HashMap;
import java.util.Map;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.R;

/**
 * class for key event assign/clear event.
 */
public class KeyMappingFunction implements Disposable {
    /**
     * The mapping result may hold the function code under either spelling; the getter reads the
     * uppercase key first.
     */
    private static final String LOWERCASE_KEY       = "keyCode";
    private static final String UPPERCASE_KEY       = "KeyCode";
    private static final String KEY_PROG_1          = "PROG_1";
    private static final String STRING_EMPTY        = "";

    /**
     * The table is static and shared by every instance, and each constructor call adds its PROG_1
     * entries to it.
     */
    private static final Map<Integer, String> KEY_NAME_TABLE = new HashMap<Integer, String>();
    static {
    	KEY_NAME_TABLE.put(601,		"SCAN_LEFT");
    	KEY_NAME_TABLE.put(609, 	"SCAN_KEY");
    	KEY_NAME_TABLE.put(604, 	"SCAN_GUN");
    	KEY_NAME_TABLE.put(600,		"SCAN_RIGHT");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_VOLUME_UP,		"VOLUME_UP");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_VOLUME_DOWN, 	"VOLUME_DOWN");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_CAMERA,		"PROG_2");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_DPAD_LEFT,		"DPAD_LEFT");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_DPAD_UP, 		"DPAD_UP");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_DPAD_DOWN,		"DPAD_DOWN");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_DPAD_RIGHT, 	"DPAD_RIGHT");
    	KEY_NAME_TABLE.put(607,		"FUNC_KEY");
    	KEY_NAME_TABLE.put(608,			"ALPHA_KEY");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_0,				"0");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_1, 				"1");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_2,				"2");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_3, 				"3");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_4,				"4");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_5, 				"5");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_6,				"6");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_7, 				"7");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_8,				"8");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_9, 				"9");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_PERIOD,			"PERIOD");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_ENTER,			"ENTER");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_DEL, "DEL");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_CTRL_LEFT, "CTRL_LEFT");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_SHIFT_LEFT, "SHIFT_LEFT");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_SPACE, "SPACE");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_ESCAPE, "ESCAPE");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_TAB, "TAB");
    	KEY_NAME_TABLE.put(KeyEvent.KEYCODE_ALT_LEFT, "ALT_LEFT");
    }

    private final KeymappingCtrl mKeymappingCtrl;
    private final Context mContext;
    
    public KeyMappingFunction(final Context context) {
        mContext = context;
        mKeymappingCtrl = KeymappingCtrl.getInstance(context);
        // Key mapping is enabled at construction, so a controller error here makes the constructor
        // throw.
        checkError(mKeymappingCtrl.enableKeyMapping(true));

	    // the PROG_1 key code differs per device model
	    switch (Build.MODEL) {
	    	// Two listed models put PROG_1 on 602 and one puts it on 610; any other model gets
	    	// both codes, so a press of either resolves to PROG_1.
	    	case "EA530":
	    	case "EA660":
	    		KEY_NAME_TABLE.put(602, KEY_PROG_1);
	    		break;
	    	case "HT730P":
	    		KEY_NAME_TABLE.put(610, KEY_PROG_1);
	    		break;
	    	default:
	    		KEY_NAME_TABLE.put(610, KEY_PROG_1);
	    		KEY_NAME_TABLE.put(602, KEY_PROG_1);
	    		break;
	    }
    }

    /**
     * A functionCode of 0 resets the key's mapping; any other value is stored as its decimal
     * string, so 5 becomes "5".
     */
    public void setUserDefineKey(final int keyCode, final int functionCode) {
        String key = null;

        key = KEY_NAME_TABLE.get(keyCode);

        if(key == null)
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_KEY_001));

        if(functionCode == 0){
            checkError(mKeymappingCtrl.resetKeyMapping(key));
        } else{
            checkError(mKeymappingCtrl.addKeyMappings(key, String.valueOf(functionCode), false, null, null, null, null, null));
        }
    }

    public int getUserDefineKey(final int keyCode) {
        String key = null;
        String functionCode = null;
        Bundle result = null;

        key = KEY_NAME_TABLE.get(keyCode);
        if(key == null)
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_KEY_001));

        // checkError runs before the bundle is read, so a controller error surfaces as its own
        // message rather than as a missing function code.
        result = mKeymappingCtrl.getKeyMapping(key);
        checkError(result);

        // A missing key and an empty value are treated the same; for example, {"keyCode":"12"}
        // gives "" for the uppercase key, falls back to the lowercase key and returns 12. If both
        // are empty, ERROR_KEY_002 is thrown.
        functionCode = result.containsKey(UPPERCASE_KEY) ? result.getString(UPPERCASE_KEY,STRING_EMPTY) : STRING_EMPTY;
        if(STRING_EMPTY.equals(functionCode)){
            functionCode = result.containsKey(LOWERCASE_KEY) ? result.getString(LOWERCASE_KEY,STRING_EMPTY) : STRING_EMPTY;
            if(STRING_EMPTY.equals(functionCode)){
                throw new RuntimeException(mContext.getString(R.string.ERROR_KEY_002));
            }
        }
        // A value that is not numeric makes parseInt throw NumberFormatException.
        return Integer.parseInt(functionCode);
    }

    private void checkError(final Bundle bundle){
        String errorMsg;
        // Bundle.getInt returns 0 when the key is absent, so a bundle without errorCode counts as
        // success.
        int errorCode = bundle.getInt("errorCode");

        if( errorCode != 0 ){
            errorMsg = bundle.getString("errorMsg","");
            // The match is case-insensitive, so any message containing "invalid" is replaced by
            // the ERROR_KEY_001 text; any other error keeps the controller's message, or "" if
            // none was given.
            if(errorMsg.toLowerCase().contains("invalid".toLowerCase())){
                throw new RuntimeException(mContext.getString(R.string.ERROR_KEY_001));
            }else{
                throw new RuntimeException(errorMsg);
            }
        }
    }

    /**
     * Nothing is released here; key mapping enabled in the constructor stays enabled.
     */
    @Override
    public void dispose() {
        // do nothing.
    }
}
