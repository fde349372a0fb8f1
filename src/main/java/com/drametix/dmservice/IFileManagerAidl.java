/*
 * Defines the binder contract for file operations carried out by a service in another process,
 * plus the code that carries each call across the process boundary. A client passes the service's
 * binder to Stub.asInterface and gets back a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a fixed transaction code, then reads an
 * exception marker and the result. On the service side, a subclass of Stub receives the call in
 * onTransact, checks the token, reads the arguments in the same order, calls its own
 * implementation and writes the reply. The transaction numbering and argument order are a
 * contract, so both ends need identical copies of this interface.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of the device service's file manager binding: file operations on paths the app cannot reach itself.
 */
public interface IFileManagerAidl extends IInterface {
    /**
     * Interface token. The Proxy writes it at the head of every call, the stub checks it with
     * enforceInterface, and asInterface uses it to look up a same-process object. Changing it on
     * one side only makes enforceInterface reject every call.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IFileManagerAidl";

    /**
     * readFd is sent with a presence marker, so a null descriptor is allowed by the marshalling
     * and arrives as null on the service side.
     */
    boolean writeToFile(String path, ParcelFileDescriptor readFd) throws RemoteException;

    /**
     * keepContents crosses the wire as int 1 or 0. The returned descriptor may be null; a non-null
     * one is the caller's own copy, and the caller should close it.
     */
    ParcelFileDescriptor createParcelFileDescriptor(String path, boolean keepContents) throws RemoteException;

    boolean createFile(String path) throws RemoteException;

    boolean deleteFile(String path) throws RemoteException;

    boolean exists(String path) throws RemoteException;

    boolean isDirectory(String path) throws RemoteException;

    boolean openFile(String path) throws RemoteException;

    /**
     * On the client side, null comes back when the service returned null, because a null array is
     * marked by length -1.
     */
    String[] list(String path) throws RemoteException;

    boolean renameTo(String path, String newName) throws RemoteException;

    boolean canWrite(String path) throws RemoteException;

    boolean canRead(String path) throws RemoteException;

    /**
     * Takes no argument, so its request carries only the interface token.
     */
    Bundle getExternalStorageInfo() throws RemoteException;

    String pathConverter(String path) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IFileManagerAidl {
        @Override
        public boolean writeToFile(String path, ParcelFileDescriptor readFd) throws RemoteException {
            return false;
        }

        @Override
        public ParcelFileDescriptor createParcelFileDescriptor(String path, boolean keepContents) throws RemoteException {
            return null;
        }

        @Override
        public boolean createFile(String path) throws RemoteException {
            return false;
        }

        @Override
        public boolean deleteFile(String path) throws RemoteException {
            return false;
        }

        @Override
        public boolean exists(String path) throws RemoteException {
            return false;
        }

        @Override
        public boolean isDirectory(String path) throws RemoteException {
            return false;
        }

        @Override
        public boolean openFile(String path) throws RemoteException {
            return false;
        }

        @Override
        public String[] list(String path) throws RemoteException {
            return null;
        }

        @Override
        public boolean renameTo(String path, String newName) throws RemoteException {
            return false;
        }

        @Override
        public boolean canWrite(String path) throws RemoteException {
            return false;
        }

        @Override
        public boolean canRead(String path) throws RemoteException {
            return false;
        }

        @Override
        public Bundle getExternalStorageInfo() throws RemoteException {
            return null;
        }

        @Override
        public String pathConverter(String path) throws RemoteException {
            return null;
        }

        /**
         * Returning null means this object has no binder and cannot be handed to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base class: a service subclasses Stub, implements the interface methods and
     * hands the instance out as its binder, and every incoming call is routed through onTransact.
     */
    public static abstract class Stub extends Binder implements IFileManagerAidl {
        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so writeToFile is 1 and pathConverter
         * is 13. Inserting or reordering methods on one side only sends calls to the wrong case.
         */
        static final int TRANSACTION_writeToFile = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_createParcelFileDescriptor = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_createFile = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deleteFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_exists = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isDirectory = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_openFile = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_list = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_renameTo = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_canWrite = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_canRead = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getExternalStorageInfo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_pathConverter = (IBinder.FIRST_CALL_TRANSACTION + 12);

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it when
         * client and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when that object lives in
         * this process, so calls become plain Java calls with no parceling. Otherwise it returns a
         * Proxy that marshals each call.
         */
        public static IFileManagerAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local object of another type, registered under the same
            // descriptor, from being cast.
            if (iin != null && iin instanceof IFileManagerAidl) {
                return (IFileManagerAidl) iin;
            }
            return new IFileManagerAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. It reads the arguments in exactly the order the Proxy wrote
         * them, calls the subclass's implementation, then writes the no-exception marker followed
         * by the result. Returning true tells the binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token. System codes such as INTERFACE_TRANSACTION lie
            // above LAST_CALL_TRANSACTION and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws SecurityException when the token is not DESCRIPTOR, so a caller built
                // against another interface never reaches the switch.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with the interface name, which is how a remote peer
                // learns which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_writeToFile: {
                    String _arg0 = data.readString();
                    // Read with the presence marker the Proxy wrote, so a null descriptor from the
                    // client arrives as null.
                    ParcelFileDescriptor _arg1 = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                    boolean _result = this.writeToFile(_arg0, _arg1);
                    // The no-exception marker must come before the result because the Proxy calls
                    // readException before reading the value. If the implementation throws, this
                    // line is never reached.
                    reply.writeNoException();
                    // Booleans travel as an int: true becomes 1 and false becomes 0.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_createParcelFileDescriptor: {
                    String _arg0 = data.readString();
                    // Any non-zero int reads as true, which matches the 1 or 0 the Proxy writes.
                    boolean _arg1 = (0!=data.readInt());
                    ParcelFileDescriptor _result = this.createParcelFileDescriptor(_arg0, _arg1);
                    reply.writeNoException();
                    // With PARCELABLE_WRITE_RETURN_VALUE, a ParcelFileDescriptor closes the
                    // service's copy once it has been written. The implementation must therefore
                    // not keep using the descriptor it returns.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_createFile: {
                    String _arg0 = data.readString();
                    boolean _result = this.createFile(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_deleteFile: {
                    String _arg0 = data.readString();
                    boolean _result = this.deleteFile(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_exists: {
                    String _arg0 = data.readString();
                    boolean _result = this.exists(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_isDirectory: {
                    String _arg0 = data.readString();
                    boolean _result = this.isDirectory(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_openFile: {
                    String _arg0 = data.readString();
                    boolean _result = this.openFile(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_list: {
                    String _arg0 = data.readString();
                    String[] _result = this.list(_arg0);
                    reply.writeNoException();
                    // A null array is written as length -1 and read back as null by the Proxy.
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_renameTo: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _result = this.renameTo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_canWrite: {
                    String _arg0 = data.readString();
                    boolean _result = this.canWrite(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_canRead: {
                    String _arg0 = data.readString();
                    boolean _result = this.canRead(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getExternalStorageInfo: {
                    // This code has no arguments, so nothing past the token is read from data.
                    Bundle _result = this.getExternalStorageInfo();
                    reply.writeNoException();
                    // For a Bundle the flag only marks it as a return value; a null Bundle is
                    // written as a lone 0 marker.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_pathConverter: {
                    String _arg0 = data.readString();
                    String _result = this.pathConverter(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Codes not listed here fall back to Binder's default handling, which returns
                    // false for codes it does not know, so the caller sees the call as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each interface call into a transaction on the
         * remote binder. It holds no state besides that binder.
         */
        private static class Proxy implements IFileManagerAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface. It returns the local constant without asking the remote
             * side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every Proxy method follows the same sequence. It obtains pooled parcels and writes
             * the token and arguments. It transacts with flags 0, so the call blocks until the
             * service replies, and rethrows any remote exception through readException. Finally it
             * reads the result and recycles both parcels in finally, even when the call throws.
             */
            @Override
            public boolean writeToFile(String path, ParcelFileDescriptor readFd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Flag 0 leaves the caller's descriptor open after writing, so the caller
                    // still owns readFd and must close it itself.
                    _Parcel.writeTypedObject(_data, readFd, 0);
                    // transact can throw RemoteException, for example DeadObjectException when the
                    // service process has died. The finally block still recycles both parcels.
                    mRemote.transact(TRANSACTION_writeToFile, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is taken as true.
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor createParcelFileDescriptor(String path, boolean keepContents) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Written after path because onTransact reads path first; swapping the order
                    // on either side would misread both values.
                    _data.writeInt(((keepContents)?(1):(0)));
                    mRemote.transact(TRANSACTION_createParcelFileDescriptor, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned no descriptor. Otherwise the caller receives
                    // its own descriptor and must close it.
                    return _Parcel.readTypedObject(_reply, ParcelFileDescriptor.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean createFile(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_createFile, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deleteFile(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_deleteFile, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean exists(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_exists, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDirectory(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_isDirectory, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean openFile(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_openFile, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] list(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_list, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service returned null, and an empty array for an empty
                    // listing.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean renameTo(String path, String newName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Order matters: path, then newName, matching the two readString calls in
                    // onTransact.
                    _data.writeString(newName);
                    mRemote.transact(TRANSACTION_renameTo, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean canWrite(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_canWrite, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean canRead(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_canRead, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getExternalStorageInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, matching the case in onTransact that reads no
                    // arguments.
                    mRemote.transact(TRANSACTION_getExternalStorageInfo, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String pathConverter(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_pathConverter, _data, _reply, 0);
                    _reply.readException();
                    // A null string from the service arrives as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** Writes a 1 or 0 presence marker before the object, so null travels as null. */
    class _Parcel {
        /**
         * Reads the presence marker first. A value of 0 means null, and nothing more is consumed.
         * Any other value hands the rest of the object to the creator.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object's contents, or just 0 for null. readTypedObject expects
         * this same layout, so the two methods have to stay in step.
         */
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
