package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.ILocationCtrlAidl;

/**
 * Stand-in for the device service's location binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.location), not device code: it keeps the location mode it is
 * given (GPS is open in any mode but 0), counts GPS status listeners, and answers the last fix it
 * holds.
 */
public class LocationService extends ILocationCtrlAidl.Stub {
    public int mode = 3;
    public int listeners;
    /** The last fix. */
    public double latitude = 35.6812;
    public double longitude = 139.7671;
    public double altitude = 40.0;
    public float accuracy = 4.5f;
    public float speed = 1.2f;
    public String provider = "gps";
    public long utcTime = 1700000000000L;

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.location", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public synchronized Bundle setLocationMode(int mode) {
        this.mode = mode;
        return ok("setLocationMode(" + mode + ")");
    }

    @Override
    public synchronized Bundle getGpsOpenStatus() {
        Bundle reply = ok("getGpsOpenStatus()");
        reply.putBoolean("GpsOpenStatus", mode != 0);
        return reply;
    }

    @Override
    public synchronized Bundle addGpsStatusListener() {
        listeners++;
        return ok("addGpsStatusListener()");
    }

    @Override
    public synchronized Bundle getAltitude() {
        Bundle reply = ok("getAltitude()");
        reply.putDouble("Altitude", altitude);
        return reply;
    }

    @Override
    public synchronized Bundle getAccuracy() {
        Bundle reply = ok("getAccuracy()");
        reply.putFloat("Accuracy", accuracy);
        return reply;
    }

    @Override
    public synchronized Bundle getLatitude() {
        Bundle reply = ok("getLatitude()");
        reply.putDouble("Latitude", latitude);
        return reply;
    }

    @Override
    public synchronized Bundle getLongitude() {
        Bundle reply = ok("getLongitude()");
        reply.putDouble("Longitude", longitude);
        return reply;
    }

    @Override
    public synchronized Bundle getProvider() {
        Bundle reply = ok("getProvider()");
        reply.putString("Provider", provider);
        return reply;
    }

    @Override
    public synchronized Bundle getSpeed() {
        Bundle reply = ok("getSpeed()");
        reply.putFloat("Speed", speed);
        return reply;
    }

    @Override
    public synchronized Bundle getUTCTime() {
        Bundle reply = ok("getUTCTime()");
        reply.putLong("UTCTime", utcTime);
        return reply;
    }

    @Override
    public synchronized Bundle getAllData() {
        Bundle reply = ok("getAllData()");
        reply.putDouble("Altitude", altitude);
        reply.putFloat("Accuracy", accuracy);
        reply.putDouble("Latitude", latitude);
        reply.putDouble("Longitude", longitude);
        reply.putString("Provider", provider);
        reply.putFloat("Speed", speed);
        reply.putLong("UTCTime", utcTime);
        return reply;
    }
}
