package com.drametix.api.keymap;

import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES;
import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES_MAIN;

import com.drametix.api.machine.Machine;

import devicestandin.DeviceStandIns;
import devicestandin.SettingsProgrammableKeyService;

/** The HT730, whose settings app offers the programmable key service. */
public class KeymappingCtrlHT730Test extends SettingsHostKeymapping {
    public KeymappingCtrlHT730Test() {
        // The HT730 takes an activity as "package/activity".
        super(NOTES + "/" + NOTES_MAIN, () -> DeviceStandIns.get(SettingsProgrammableKeyService.class).keys);
    }

    @Override
    void setModel() {
        Machine.HT730 = true;
    }
}
