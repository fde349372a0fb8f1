package devicestandin;

import android.os.Bundle;

import com.drametix.programmablekey.IProgrammableKeyAidl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the device's programmable key service (package com.drametix.programmablekey,
 * component com.drametix.programmablekey/.ProgrammableKeyService, action
 * com.drametix.programmablekey.action.bind), not device code. It keeps each key's mapping, so a
 * read answers what was set; an unmapped key answers its default key code. Export writes
 * keys_config.txt, every field of each key's mapping in the form ConfigWriter edits, and
 * default_keycodes.txt into the folder; import reads keys_config.txt back.
 * KeymappingCtrl finds these methods by reflection, so they are declared here.
 */
public class ProgrammableKeyService extends IProgrammableKeyAidl.Stub {
    public static final String PACKAGE = "com.drametix.programmablekey";
    public static final String ACTION = "com.drametix.programmablekey.action.bind";

    /** The device's remappable keys and their default key codes. */
    public static final Map<String, String> DEFAULT_KEY_CODES = new LinkedHashMap<>();

    static {
        String[] keys = {"SCAN_LEFT", "601", "SCAN_RIGHT", "600", "SCAN_KEY", "609", "SCAN_GUN", "604",
            "VOLUME_UP", "24", "VOLUME_DOWN", "25", "PROG_1", "610", "PROG_2", "27", "DPAD_LEFT", "21",
            "DPAD_UP", "19", "DPAD_DOWN", "20", "DPAD_RIGHT", "22", "FUNC_KEY", "607", "ALPHA_KEY", "608",
            "0", "7", "1", "8", "2", "9", "3", "10", "4", "11", "5", "12", "6", "13", "7", "14", "8", "15",
            "9", "16", "PERIOD", "56", "ENTER", "66", "DEL", "67", "CTRL_LEFT", "113", "SHIFT_LEFT", "59",
            "SPACE", "62", "ESCAPE", "111", "TAB", "61", "ALT_LEFT", "57"};
        for (int i = 0; i < keys.length; i += 2) {
            DEFAULT_KEY_CODES.put(keys[i], keys[i + 1]);
        }
    }

    /** Mapped keys, by key name. */
    private final Map<String, Bundle> mMappings = new TreeMap<>();
    private boolean mEnabled = false;
    /** The name this service's calls are logged under. */
    private final String mName;

    public ProgrammableKeyService() {
        this("programmablekey");
    }

    /** The same keys under another service name (the com.android.settings services keep their own). */
    ProgrammableKeyService(String name) {
        mName = name;
    }

    private static Bundle result(int errorCode, String errorMsg) {
        return DeviceStandIns.result(errorCode, errorMsg);
    }

    private void log(String call) {
        DeviceStandIns.log(mName, call);
    }

    /** The default_keycodes.txt the device exports: each remappable key's default key code. */
    static String defaultKeyCodesXml() {
        StringBuilder defaults = new StringBuilder("<DefaultKeyCodes>\n");
        for (Map.Entry<String, String> key : DEFAULT_KEY_CODES.entrySet()) {
            defaults.append("<KeyName>").append(key.getKey()).append("</KeyName><KeyCode>")
                    .append(key.getValue()).append("</KeyCode>\n");
        }
        return defaults.append("</DefaultKeyCodes>\n").toString();
    }

    @Override
    public synchronized Bundle importSettings(String folderPath) {
        log("importSettings(" + folderPath + ")");
        Document config;
        try {
            config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(folderPath, "keys_config.txt"));
        } catch (IOException | ParserConfigurationException | SAXException e) {
            return result(1, "import failed: " + e.getMessage());
        }
        mMappings.clear();
        mEnabled = Boolean.parseBoolean(text(config.getDocumentElement(), "KeyRemapEnabled"));
        NodeList names = config.getElementsByTagName("KeyName");
        for (int i = 0; i < names.getLength(); i++) {
            Element key = (Element) names.item(i).getParentNode();
            Element down = child(key, "BroadcastKeyDown");
            Element up = child(key, "BroadcastKeyUp");
            mMappings.put(text(key, "KeyName"), mapping(text(key, "KeyName"), text(key, "KeyCode"),
                    "1".equals(text(key, "Wakeup")), text(down, "Action"), params(child(down, "ActionParams")),
                    text(up, "Action"), params(child(up, "ActionParams")), params(child(key, "StartActivityParams"))));
        }
        return result(0, "import success");
    }

    @Override
    public synchronized Bundle exportSettings(String folderPath) {
        log("exportSettings(" + folderPath + ")");
        StringBuilder config = new StringBuilder("<ProgrammableKeys>\n<KeyRemapEnabled>" + mEnabled + "</KeyRemapEnabled>\n");
        for (String key : DEFAULT_KEY_CODES.keySet()) {
            Bundle mapping = mappingOf(key);
            config.append("<Key><KeyName>").append(key).append("</KeyName><KeyCode>").append(mapping.getString("KeyCode"))
                    .append("</KeyCode><Wakeup>").append(mapping.getBoolean("Wakeup") ? 1 : 0).append("</Wakeup>");
            appendBroadcast(config, "BroadcastKeyDown", mapping.getString("BroadcastKeyDown"), mapping.getBundle("DownParams"));
            appendBroadcast(config, "BroadcastKeyUp", mapping.getString("BroadcastKeyUp"), mapping.getBundle("UpParams"));
            appendParams(config, "StartActivityParams", mapping.getBundle("StartActivityParams"));
            config.append("</Key>\n");
        }
        config.append("</ProgrammableKeys>\n");
        File folder = new File(folderPath);
        folder.mkdirs();
        try {
            Files.write(new File(folder, "keys_config.txt").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
            Files.write(new File(folder, "default_keycodes.txt").toPath(), defaultKeyCodesXml().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return result(1, "export failed: " + e.getMessage());
        }
        return result(0, "export success");
    }

    /** A broadcast of keys_config.txt: its Action and, when there are any, its ActionParams. */
    private static void appendBroadcast(StringBuilder config, String tag, String action, Bundle params) {
        if (action != null) {
            config.append('<').append(tag).append("><Action>").append(action).append("</Action>");
            appendParams(config, "ActionParams", params);
            config.append("</").append(tag).append('>');
        }
    }

    /** Params of keys_config.txt: a Param with Key and Value for each entry of the bundle. */
    private static void appendParams(StringBuilder config, String tag, Bundle params) {
        if (params != null) {
            config.append('<').append(tag).append('>');
            for (String key : new TreeSet<>(params.keySet())) {
                config.append("<Param><Key>").append(key).append("</Key><Value>").append(params.getString(key))
                        .append("</Value></Param>");
            }
            config.append("</").append(tag).append('>');
        }
    }

    /** The first element of that name within the parent, or null. */
    private static Element child(Element parent, String tag) {
        return parent == null ? null : (Element) parent.getElementsByTagName(tag).item(0);
    }

    /** The text of the first element of that name within the parent, or null. */
    private static String text(Element parent, String tag) {
        Element child = child(parent, tag);
        return child == null ? null : child.getTextContent();
    }

    /** The Key and Value of each Param, or null when there are no params. */
    private static Bundle params(Element params) {
        if (params == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        NodeList list = params.getElementsByTagName("Param");
        for (int i = 0; i < list.getLength(); i++) {
            bundle.putString(text((Element) list.item(i), "Key"), text((Element) list.item(i), "Value"));
        }
        return bundle;
    }

    @Override
    public synchronized Bundle resetSettings() {
        log("resetSettings()");
        mMappings.clear();
        return result(0, "reset success");
    }

    @Override
    public synchronized Bundle setKeymapping(String keyName, String keyCode, boolean wakeupApi,
            String downBroadcastString, Bundle downBroadcastExtrasBundle, String upBroadcastString,
            Bundle upBroadcastExtrasBundle, Bundle downStartExtrasBundle) {
        log("setKeymapping(" + keyName + ", " + keyCode + ", " + wakeupApi + ", " + downBroadcastString
                + ", " + upBroadcastString + ")");
        if (!DEFAULT_KEY_CODES.containsKey(keyName)) {
            return result(1, "invalid Key Name: " + keyName);
        }
        mMappings.put(keyName, mapping(keyName, keyCode, wakeupApi, downBroadcastString,
                downBroadcastExtrasBundle, upBroadcastString, upBroadcastExtrasBundle, downStartExtrasBundle));
        return result(0, "Success");
    }

    @Override
    public synchronized Bundle getKeymapping(String keyNameDescription) {
        log("getKeymapping(" + keyNameDescription + ")");
        if (!DEFAULT_KEY_CODES.containsKey(keyNameDescription)) {
            return result(1, "invalid Key Name: " + keyNameDescription);
        }
        Bundle mapping = mMappings.get(keyNameDescription);
        Bundle reply = result(0, "Success");
        reply.putAll(mapping != null ? mapping : mapping(keyNameDescription,
                DEFAULT_KEY_CODES.get(keyNameDescription), false, null, null, null, null, null));
        return reply;
    }

    @Override
    public synchronized Bundle resetKeymapping(String keyNameDescription) {
        log("resetKeymapping(" + keyNameDescription + ")");
        if (!DEFAULT_KEY_CODES.containsKey(keyNameDescription)) {
            return result(1, "invalid Key Name: " + keyNameDescription);
        }
        mMappings.remove(keyNameDescription);
        return result(0, "Success");
    }

    @Override
    public synchronized Bundle enableKeymapping(boolean enable) {
        log("enableKeymapping(" + enable + ")");
        mEnabled = enable;
        return result(0, "Success");
    }

    @Override
    public synchronized Bundle getKeymappingEnabled() {
        log("getKeymappingEnabled()");
        Bundle reply = result(0, "Success");
        reply.putBoolean("KeyRemapEnabled", mEnabled);
        return reply;
    }

    @Override
    public Bundle getRemappableKeyList() {
        log("getRemappableKeyList()");
        Bundle reply = result(0, "Success");
        reply.putStringArray("ProgrammableKeysSet", DEFAULT_KEY_CODES.keySet().toArray(new String[0]));
        return reply;
    }

    @Override
    public Bundle getDefaultKeymapping(String keyNameDescription) {
        log("getDefaultKeymapping(" + keyNameDescription + ")");
        if (!DEFAULT_KEY_CODES.containsKey(keyNameDescription)) {
            return result(1, "invalid Key Name: " + keyNameDescription);
        }
        Bundle reply = result(0, "Success");
        reply.putAll(mapping(keyNameDescription, DEFAULT_KEY_CODES.get(keyNameDescription), false, null, null, null, null, null));
        return reply;
    }

    /** The key's mapping, or its default one when it is not mapped. */
    private Bundle mappingOf(String keyName) {
        Bundle mapping = mMappings.get(keyName);
        return mapping != null ? mapping : mapping(keyName, DEFAULT_KEY_CODES.get(keyName), false, null, null, null, null, null);
    }

    private static Bundle mapping(String keyName, String keyCode, boolean wakeup, String downAction,
            Bundle downParams, String upAction, Bundle upParams, Bundle startActivityParams) {
        Bundle mapping = new Bundle();
        mapping.putString("KeyName", keyName);
        mapping.putString("KeyCode", keyCode);
        mapping.putBoolean("Wakeup", wakeup);
        mapping.putString("BroadcastKeyDown", downAction);
        mapping.putBundle("DownParams", downParams);
        mapping.putString("BroadcastKeyUp", upAction);
        mapping.putBundle("UpParams", upParams);
        mapping.putBundle("StartActivityParams", startActivityParams);
        return mapping;
    }
}
