/*
 * Declares a Binder IPC contract with one call, which sends a string item name and an on/off flag
 * and gets back a Bundle. On the client side, Proxy packs the arguments into a Parcel and sends it
 * through the remote IBinder. On the service side, Stub.onTransact unpacks the arguments, runs the
 * concrete setGenericItem and writes the reply. Both sides must use the same descriptor token,
 * transaction code and field order: string, then an int 0 or 1.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDevelopmentSettingCtrlAidl extends IInterface {
   
   /**
    * This is the token that Proxy writes and Stub enforces, and also the key for
    * queryLocalInterface, so both processes must use the identical string.
    */
   String DESCRIPTOR = "com.drametix.dmservice.IDevelopmentSettingCtrlAidl";
   
   Bundle setGenericItem(String setItem, boolean enable) throws RemoteException;
   
   public abstract class Stub extends Binder implements IDevelopmentSettingCtrlAidl {
      static final int TRANSACTION_setGenericItem = 1;
      
      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }
      
      public static IDevelopmentSettingCtrlAidl asInterface(IBinder obj) {
         if (obj == null)
            return null;
         // In the same process this returns the Stub itself, so calls skip marshalling; otherwise
         // the binder is wrapped in a Proxy.
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         
         if ((iin != null) && (iin instanceof IDevelopmentSettingCtrlAidl))
            return (IDevelopmentSettingCtrlAidl)iin;
         
         return new Stub.Proxy(obj);
      }
      
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         String descriptor = DESCRIPTOR;
         // Only user call codes carry the interface token, while system codes such as
         // INTERFACE_TRANSACTION do not, so enforcing the token for them would fail.
         if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
            data.enforceInterface(descriptor);
         }
         switch (code) {
            case INTERFACE_TRANSACTION:
               reply.writeString(descriptor);
               return true;
            case TRANSACTION_setGenericItem: {
               String setItem;
               boolean enable;
               Bundle _result;
               
               setItem = data.readString();
               // Any nonzero int reads as true, which matches Proxy writing 1 or 0.
               enable = (0 != data.readInt());
               _result = this.setGenericItem(setItem, enable);
               // The no-exception header must come before the result, because Proxy calls
               // readException before it reads the Bundle.
               reply.writeNoException();
               _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               return true;
            }
            default:
               break;
         }
         // Codes not handled here, for example ones from a newer client, fall through to Binder's
         // default handling.
         return super.onTransact(code, data, reply, flags);
      }
      
      @Override
      public IBinder asBinder() {
         return this;
      }
      
      private static class Proxy implements IDevelopmentSettingCtrlAidl {
         private IBinder mRemote;
         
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
         public Bundle setGenericItem(String setItem, boolean enable) throws RemoteException {
            String desc;
            Parcel _data;
            Parcel _reply;
            Bundle _result;
            
            desc = this.getInterfaceDescriptor();
            _data = Parcel.obtain();
            _reply = Parcel.obtain();
            try {
               _data.writeInterfaceToken(desc);
               _data.writeString(setItem);
               _data.writeInt(enable ? 1 : 0);
               // Flags 0 make this a blocking two-way call that waits for the service's reply.
               mRemote.transact(TRANSACTION_setGenericItem, _data, _reply, 0);
               _reply.readException();
               _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }
   }
   
   /**
    * Returns null for the Bundle and for the binder, so this does no IPC.
    */
   public static class Default implements IDevelopmentSettingCtrlAidl {
      @Override
      public Bundle setGenericItem(String setItem, boolean enable) throws RemoteException {
         return null;
      }
      @Override
      public IBinder asBinder() {
         return null;
      }
   }
   
   public static class _Parcel {
      /**
       * Writes a presence flag ahead of the object. For example, a null Bundle becomes a lone 0
       * and readTypedObject returns null, while a non-null Bundle becomes 1 followed by its
       * contents.
       */
      private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
         if (val != null) {
            parcel.writeInt(1);
            val.writeToParcel(parcel, parcelableFlags);
         }
         else {
            parcel.writeInt(0);
         }
      }
      
      private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
         if (0 != parcel.readInt()) {
            return c.createFromParcel(parcel);
         }
         else {
            return null;
         }
      }
   }
}
