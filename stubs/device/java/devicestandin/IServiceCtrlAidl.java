package devicestandin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.drametix.dmservice.ObjectData;

/**
 * Binder contract of the stand-in for the device service's servicectrl binding: calls a method of one of the device's services by name and answers its result.
 */
public interface IServiceCtrlAidl extends IInterface {
    String DESCRIPTOR = "devicestandin.IServiceCtrlAidl";

    ObjectData executeMethod(String serviceClassName, String methodName, ObjectData[] args) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IServiceCtrlAidl {
        @Override
        public ObjectData executeMethod(String serviceClassName, String methodName, ObjectData[] args) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IServiceCtrlAidl {
        static final int TRANSACTION_executeMethod = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServiceCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServiceCtrlAidl) {
                return (IServiceCtrlAidl) iin;
            }
            return new IServiceCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeMethod: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ObjectData[] _arg2 = data.createTypedArray(ObjectData.CREATOR);
                    ObjectData _result = this.executeMethod(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ObjectData executeMethod(String serviceClassName, String methodName, ObjectData[] args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceClassName);
                    _data.writeString(methodName);
                    _data.writeTypedArray(args, 0);
                    mRemote.transact(TRANSACTION_executeMethod, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, ObjectData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** Writes a 1 or 0 presence marker before the object, so null travels as null. */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
