/*
 * Each setter stores its argument in the matching public field and answers errorCode 0 whatever
 * the value, and each getter reads that field back under the object's lock, so a test can read or
 * preset a field and see what a Ctrl sent or will read.
 */
package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IClockCtrlAidl;

/**
 * Stand-in for the device service's clock binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.clock), not device code: it keeps each clock setting it is
 * given and answers it under the key ClockCtrl reads; it sets no clock of this machine. The manual
 * time answers the manual date and time as set ("31/12/2019 23:59").
 */
public class ClockService extends IClockCtrlAidl.Stub {
    public String ntpServer = "time.android.com";
    /** 1: auto, 0: manual. */
    public int timeMode = 1;
    public String manualDate = "01/01/2025";
    public String manualTime = "00:00";
    /** 1: auto, 0: manual. */
    public int timeZoneMode = 1;
    public String timeZone = "GMT+00:00";
    /** 12 or 24. */
    public int timeFormat = 24;

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.clock", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public synchronized Bundle setNTPServer(String url) {
        ntpServer = url;
        return ok("setNTPServer(" + url + ")");
    }

    @Override
    public synchronized Bundle getNTPServer() {
        Bundle reply = ok("getNTPServer()");
        reply.putString("NtpServer", ntpServer);
        return reply;
    }

    @Override
    public synchronized Bundle setTimeMode(int mode) {
        timeMode = mode;
        return ok("setTimeMode(" + mode + ")");
    }

    @Override
    public synchronized Bundle getTimeMode() {
        Bundle reply = ok("getTimeMode()");
        reply.putInt("TimeMode", timeMode);
        return reply;
    }

    @Override
    public synchronized Bundle setManualDate(String date) {
        manualDate = date;
        return ok("setManualDate(" + date + ")");
    }

    @Override
    public synchronized Bundle setManualTime(String time) {
        manualTime = time;
        return ok("setManualTime(" + time + ")");
    }

    @Override
    public synchronized Bundle getManualTime() {
        Bundle reply = ok("getManualTime()");
        reply.putString("ManualTime", manualDate + " " + manualTime);
        return reply;
    }

    @Override
    public synchronized Bundle setTimeZoneMode(int mode) {
        timeZoneMode = mode;
        return ok("setTimeZoneMode(" + mode + ")");
    }

    @Override
    public synchronized Bundle getTimeZoneMode() {
        Bundle reply = ok("getTimeZoneMode()");
        reply.putInt("TimeZoneMode", timeZoneMode);
        return reply;
    }

    @Override
    public synchronized Bundle setTimeZone(String zone) {
        timeZone = zone;
        return ok("setTimeZone(" + zone + ")");
    }

    @Override
    public synchronized Bundle getTimeZone() {
        Bundle reply = ok("getTimeZone()");
        reply.putString("TimeZone", timeZone);
        return reply;
    }

    @Override
    public synchronized Bundle setTimeFormat(int format) {
        timeFormat = format;
        return ok("setTimeFormat(" + format + ")");
    }

    @Override
    public synchronized Bundle getTimeFormat() {
        Bundle reply = ok("getTimeFormat()");
        reply.putInt("TimeFormat", timeFormat);
        return reply;
    }
}
