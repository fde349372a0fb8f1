/*
 * Replacement of the external service protocol stack library (not served by any registry):
 * only what this app calls, written from its callers.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

/**
 * The binder a bound service hands to its client. Wire, with the service name as interface
 * descriptor:
 * <ul>
 * <li>{@link #TRANSACTION_HANDSHAKE}: the client's event binder (may be null); runs
 * onHandshaking; answers a status (0 ok, 1 failed) and the service name or the failure message.</li>
 * <li>{@link #TRANSACTION_INVOKE}: the function name and its arguments as JSON array text;
 * answers a status and the result as JSON text, or the failure message.</li>
 * <li>{@link #TRANSACTION_EVENT}: one-way, to the client's event binder: event name and data.</li>
 * </ul>
 */
public class ExternalServiceStub extends Binder implements Disposable {
    private static final String TAG = "ExternalServiceStub";

    public static final int TRANSACTION_HANDSHAKE = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_INVOKE = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_EVENT = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    private final Context mContext;
    private final String mServiceName;
    private final OnHandshakingListener mListener;
    private final FunctionStore mFunctionStore = new FunctionStore();
    private volatile IBinder mEventBinder;

    private ExternalServiceStub(Builder builder) {
        mContext = builder.mContext;
        mServiceName = builder.mServiceName;
        mListener = builder.mListener;
    }

    public Context getContext() {
        return mContext;
    }

    public FunctionStore getFunctionStore() {
        return mFunctionStore;
    }

    /** Sends the event to the client, when it gave an event binder at the handshake. */
    public void postEvent(EventInfo event) {
        IBinder eventBinder = mEventBinder;
        if (eventBinder == null) {
            Log.w(TAG, "postEvent: no client for " + event.getName());
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(mServiceName);
            data.writeString(event.getName());
            data.writeString(event.getData());
            eventBinder.transact(TRANSACTION_EVENT, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            Log.e(TAG, "postEvent failed: " + e);
        } finally {
            data.recycle();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(mServiceName);
            return true;
        }
        if (code != TRANSACTION_HANDSHAKE && code != TRANSACTION_INVOKE) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(mServiceName);
        int status = STATUS_OK;
        String answer;
        try {
            if (code == TRANSACTION_HANDSHAKE) {
                mEventBinder = data.readStrongBinder();
                if (mListener != null) {
                    mListener.onHandshaking();
                }
                answer = mServiceName;
            } else {
                answer = mFunctionStore.invoke(data.readString(), data.readString());
            }
        } catch (Exception e) {
            Log.e(TAG, "call failed", e);
            status = STATUS_FAILED;
            answer = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        reply.writeInt(status);
        reply.writeString(answer);
        return true;
    }

    /** Disposes the registered functions and forgets the client. */
    @Override
    public void dispose() {
        mFunctionStore.dispose();
        mEventBinder = null;
    }

    public static class Builder {
        private final Context mContext;
        private String mServiceName;
        private OnHandshakingListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setServiceName(String serviceName) {
            mServiceName = serviceName;
            return this;
        }

        public Builder setOnHandshakingListener(OnHandshakingListener listener) {
            mListener = listener;
            return this;
        }

        public ExternalServiceStub build() {
            return new ExternalServiceStub(this);
        }
    }
}
