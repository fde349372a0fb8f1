package com.accenture.biz.util.poweruptool.drametix;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import devicestandin.DeviceStandIns;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the client app: binds MainService as the system does, handshakes with an event binder
 * and calls functions by name over the stub's wire.
 */
public class MainServiceClient {
    private static final String SERVICE_NAME = MainService.class.getName();

    /** Events received, each as {name, data}. */
    public final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();

    private final Intent mIntent;
    private final ServiceController<MainService> mController;
    private final IBinder mService;
    private final boolean mPrint;

    /** A call the service answered as failed. */
    public static class CallFailed extends Exception {
        public CallFailed(String message) {
            super(message);
        }
    }

    private final Binder mEventBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != ExternalServiceStub.TRANSACTION_EVENT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SERVICE_NAME);
            String[] event = {data.readString(), data.readString()};
            if (mPrint) {
                System.out.println("event " + event[0] + (event[1] != null ? " " + event[1] : ""));
            }
            events.add(event);
            return true;
        }
    };

    /** Binds MainService; {@code print} prints each event as it arrives. */
    public MainServiceClient(boolean print) {
        mPrint = print;
        mIntent = new Intent(RuntimeEnvironment.getApplication(), MainService.class);
        mController = DeviceStandIns.onMainThread(() -> Robolectric.buildService(MainService.class, mIntent).create());
        mService = DeviceStandIns.onMainThread(() -> mController.get().onBind(mIntent));
    }

    /** Handshakes with this client's event binder; answers the service name. */
    public String handshake() throws RemoteException, CallFailed {
        return transact(ExternalServiceStub.TRANSACTION_HANDSHAKE, null, null);
    }

    /** Calls a function with its arguments (JSON values); answers the result as JSON text. */
    public String call(String name, Object... args) throws RemoteException, CallFailed {
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.put(arg);
        }
        return transact(ExternalServiceStub.TRANSACTION_INVOKE, name, arguments.toString());
    }

    /** Calls a function with its arguments already given as JSON array text. */
    public String callJson(String name, String argumentsJson) throws RemoteException, CallFailed {
        return transact(ExternalServiceStub.TRANSACTION_INVOKE, name, argumentsJson);
    }

    /** The next event within the time, or null. */
    public String[] nextEvent(long millis) throws InterruptedException {
        return events.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Unbinds, as the system does when the client goes. */
    public void unbind() {
        DeviceStandIns.onMainThread(() -> mController.unbind().destroy());
    }

    private String transact(int code, String name, String arguments) throws RemoteException, CallFailed {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_NAME);
            if (code == ExternalServiceStub.TRANSACTION_HANDSHAKE) {
                data.writeStrongBinder(mEventBinder);
            } else {
                data.writeString(name);
                data.writeString(arguments);
            }
            mService.transact(code, data, reply, 0);
            reply.setDataPosition(0);
            int status = reply.readInt();
            String answer = reply.readString();
            if (status != ExternalServiceStub.STATUS_OK) {
                throw new CallFailed(answer);
            }
            return answer;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
