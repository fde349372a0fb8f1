package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IDebuggingCtrlAidl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device service's debugging binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.debugging), not device code: it records each logcat
 * capture it is asked for under a new process id and answers that "Pid"; stopping a capture ends
 * the record of that pid. No logcat runs and no file is written.
 */
public class DebuggingService extends IDebuggingCtrlAidl.Stub {
    /** Captures running now: file path by pid. */
    public final Map<Integer, String> captures = new LinkedHashMap<>();

    private int lastPid = 4000;

    private static Bundle reply(String call, int errorCode, String errorMsg) {
        DeviceStandIns.log("dmservice.debugging", call);
        return DeviceStandIns.result(errorCode, errorMsg);
    }

    @Override
    public synchronized Bundle saveLogcatFile(String filePath, long seconds) {
        int pid = ++lastPid;
        captures.put(pid, filePath);
        Bundle reply = reply("saveLogcatFile(" + filePath + ", " + seconds + ")", 0, "");
        reply.putInt("Pid", pid);
        return reply;
    }

    @Override
    public synchronized Bundle stopSaveLogcat(int pid) {
        if (captures.remove(pid) == null) {
            return reply("stopSaveLogcat(" + pid + ")", 1, "no logcat capture with pid " + pid);
        }
        return reply("stopSaveLogcat(" + pid + ")", 0, "");
    }
}
