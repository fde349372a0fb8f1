package com.drametix.api.keymap;

import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES;
import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES_MAIN;

import com.drametix.api.machine.Machine;

import devicestandin.DeviceStandIns;
import devicestandin.HijackProgrammableKeyService;

/** The WD200, whose settings app offers the programmable key service as a component. */
public class KeymappingCtrlWD200Test extends SettingsHostKeymapping {
    public KeymappingCtrlWD200Test() {
        // The WD200 takes an activity as "activity package".
        super(NOTES_MAIN + " " + NOTES, () -> DeviceStandIns.get(HijackProgrammableKeyService.class).keys);
    }

    @Override
    void setModel() {
        Machine.WD200 = true;
    }
}
