package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.INfcCtrlAidl;

/**
 * Stand-in for the device service's NFC binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.nfc), not device code: it keeps the adapter switch it is
 * given.
 */
public class NfcService extends INfcCtrlAidl.Stub {
    public boolean enabled = true;

    @Override
    public synchronized Bundle setNfcAdapter(boolean enabled) {
        DeviceStandIns.log("dmservice.nfc", "setNfcAdapter(" + enabled + ")");
        this.enabled = enabled;
        return DeviceStandIns.result(0, "");
    }
}
