/*
 * Carries Wi-Fi control requests between processes over Binder. A client gets an object through
 * Stub.asInterface. Across processes that object is a Proxy, which writes the interface token and
 * the arguments into a Parcel, sends them under a numbered transaction code, and reads back an
 * exception header followed by an optional Bundle. On the service side, Stub.onTransact checks the
 * token, reads the arguments back in the same order, calls the matching method of the concrete
 * subclass and writes the reply the same way. Both sides must agree on the descriptor, each
 * method's code, and the order and type of every argument; booleans cross as int 1 or 0, and the
 * Bundle crosses as a presence marker plus its contents.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of the device service's Wi-Fi binding: saved profiles with their IP, proxy and MAC settings, captive portal, adapter, status and hotspot. Every call answers a Bundle, or null.
 */
public interface IWlanCtrlAidl extends IInterface {
    /**
     * Every Proxy call writes this first, and onTransact checks it through enforceInterface, so a
     * request built for another interface is rejected. It is also the key used by attachInterface
     * and queryLocalInterface, and the string returned for INTERFACE_TRANSACTION, so client and
     * service must carry the same value.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IWlanCtrlAidl";

    /**
     * Sent as code FIRST_CALL_TRANSACTION + 0, with ssid and password as strings and then
     * securityMode as an int. This layer passes securityMode through unchecked, so the
     * implementing service decides which values are valid.
     */
    Bundle setWifiProfile(String ssid, String password, int securityMode) throws RemoteException;

    /**
     * Code offset 1; only the ssid string is sent, and any profile data comes back inside the
     * returned Bundle.
     */
    Bundle getWifiProfile(String ssid) throws RemoteException;

    /**
     * Code offset 2; the seven arguments cross in declaration order as string, int, string, int,
     * string, string, string. Adding or reordering a parameter means changing the Proxy writes and
     * the onTransact reads together.
     */
    Bundle setIpAssignmentProfile(String ssid, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException;

    /**
     * Code offset 3; the ssid string is the only argument.
     */
    Bundle getIpAssignmentProfile(String ssid) throws RemoteException;

    /**
     * Code offset 4; arguments cross as string, int, string, string, int, string. Both
     * proxySetting and port are plain ints with no range check in this layer.
     */
    Bundle setProxyProfile(String ssid, int proxySetting, String pacUrl, String host, int port, String excList) throws RemoteException;

    /**
     * Code offset 5; ssid only.
     */
    Bundle getProxyProfile(String ssid) throws RemoteException;

    /**
     * Code offset 6; ssid only, and any outcome is reported through the returned Bundle, which
     * callers must also be ready to find null.
     */
    Bundle deleteProfile(String ssid) throws RemoteException;

    /**
     * Code offset 7; the answer comes inside a Bundle rather than as a boolean return, so callers
     * read it from there and also handle a null reply.
     */
    Bundle isProfileExisted(String ssid) throws RemoteException;

    /**
     * Code offset 8; ssid only.
     */
    Bundle connectProfile(String ssid) throws RemoteException;

    /**
     * Code offset 9; nothing is sent after the interface token.
     */
    Bundle getConnectedProfile() throws RemoteException;

    /**
     * Code offset 10; no arguments.
     */
    Bundle removeAllProfiles() throws RemoteException;

    /**
     * Code offset 11; no arguments, and as with isProfileExisted the answer comes inside the
     * Bundle.
     */
    Bundle isProfilesEmpty() throws RemoteException;

    /**
     * Code offset 12; mode is a single int passed through unchanged.
     */
    Bundle setCaptivePortalMode(int mode) throws RemoteException;

    /**
     * Code offset 13; the url string is passed through with no check in this layer, null included.
     */
    Bundle setCaptivePortalHttpUrl(String url) throws RemoteException;

    /**
     * Code offset 14; mode is an int, not a boolean, so every int value reaches the service
     * unchanged instead of being folded to 1 or 0.
     */
    Bundle setCaptivePortalUseHttps(int mode) throws RemoteException;

    /**
     * Code offset 15; url string only.
     */
    Bundle setCaptivePortalHttpsUrl(String url) throws RemoteException;

    /**
     * Code offset 16; enabled crosses as int 1 or 0.
     */
    Bundle setWifiAdapter(boolean enabled) throws RemoteException;

    /**
     * Code offset 17; four strings cross in the order ssid, certPath, identity, password. certPath
     * travels only as a path string, and no file contents cross in this call.
     */
    Bundle setWifiEnterpriseProfile(String ssid, String certPath, String identity, String password) throws RemoteException;

    /**
     * Code offset 18; ssid only.
     */
    Bundle getWifiRandomizedMac(String ssid) throws RemoteException;

    /**
     * Code offset 19; the ssid string goes first, then enabled as int 1 or 0.
     */
    Bundle setWifiRandomizedMac(String ssid, boolean enabled) throws RemoteException;

    /**
     * Code offset 20; no arguments.
     */
    Bundle getWLANMACAddress() throws RemoteException;

    /**
     * Code offset 21; no arguments.
     */
    Bundle getWLANIpAddress() throws RemoteException;

    /**
     * Code offset 22; no arguments, and the reading comes back inside the Bundle.
     */
    Bundle getWLANSignalStrength() throws RemoteException;

    /**
     * Code offset 23; no arguments.
     */
    Bundle getWLANConnectState() throws RemoteException;

    /**
     * Code offset 24; the boolean is sent as int 1 or 0.
     */
    Bundle setWifiTurnOnAuto(boolean enabled) throws RemoteException;

    /**
     * Code offset 25; the boolean is sent as int 1 or 0.
     */
    Bundle setWifiNetworkNotification(boolean enabled) throws RemoteException;

    /**
     * Code offset 26; the boolean is sent as int 1 or 0.
     */
    Bundle setWifiHotSpotEnable(boolean enabled) throws RemoteException;

    /**
     * Code offset 27, the last one; arguments cross as string, string, int, int, with autoShutdown
     * as int 1 or 0. A new method takes offset 28 rather than reusing an existing number.
     */
    Bundle setWifiHotSpotConfiguration(String ssid, String password, int securityMode, int band, boolean autoShutdown) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IWlanCtrlAidl {
        @Override
        public Bundle setWifiProfile(String ssid, String password, int securityMode) throws RemoteException {
            // Returning null matches what a client reads when the service writes a 0 presence
            // marker, so callers that already handle a null reply need no special case for a
            // Default.
            return null;
        }

        @Override
        public Bundle getWifiProfile(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setIpAssignmentProfile(String ssid, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getIpAssignmentProfile(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setProxyProfile(String ssid, int proxySetting, String pacUrl, String host, int port, String excList) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getProxyProfile(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle deleteProfile(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle isProfileExisted(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle connectProfile(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getConnectedProfile() throws RemoteException {
            return null;
        }

        @Override
        public Bundle removeAllProfiles() throws RemoteException {
            return null;
        }

        @Override
        public Bundle isProfilesEmpty() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setCaptivePortalMode(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setCaptivePortalHttpUrl(String url) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setCaptivePortalUseHttps(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setCaptivePortalHttpsUrl(String url) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiAdapter(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiEnterpriseProfile(String ssid, String certPath, String identity, String password) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getWifiRandomizedMac(String ssid) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiRandomizedMac(String ssid, boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getWLANMACAddress() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getWLANIpAddress() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getWLANSignalStrength() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getWLANConnectState() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiTurnOnAuto(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiNetworkNotification(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiHotSpotEnable(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setWifiHotSpotConfiguration(String ssid, String password, int securityMode, int band, boolean autoShutdown) throws RemoteException {
            return null;
        }

        /**
         * Returns null, so unlike Stub and Proxy a Default has no Binder behind it, and code that
         * calls asBinder on it must not dereference the result.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base. It extends Binder, so an instance is itself the IBinder. A concrete
     * subclass implements the 28 interface methods, and onTransact turns each incoming Parcel into
     * one of those calls.
     */
    public static abstract class Stub extends Binder implements IWlanCtrlAidl {
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. With
         * FIRST_CALL_TRANSACTION being 1, setWifiProfile is 1 and setWifiHotSpotConfiguration is
         * 28. A client and a service built with different orders would run the wrong method on
         * each other's requests.
         */
        static final int TRANSACTION_setWifiProfile = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getWifiProfile = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setIpAssignmentProfile = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getIpAssignmentProfile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setProxyProfile = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getProxyProfile = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deleteProfile = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isProfileExisted = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_connectProfile = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getConnectedProfile = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_removeAllProfiles = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_isProfilesEmpty = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setCaptivePortalMode = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setCaptivePortalHttpUrl = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setCaptivePortalUseHttps = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setCaptivePortalHttpsUrl = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setWifiAdapter = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setWifiEnterpriseProfile = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getWifiRandomizedMac = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_setWifiRandomizedMac = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getWLANMACAddress = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getWLANIpAddress = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getWLANSignalStrength = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getWLANConnectState = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_setWifiTurnOnAuto = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_setWifiNetworkNotification = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_setWifiHotSpotEnable = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_setWifiHotSpotConfiguration = (IBinder.FIRST_CALL_TRANSACTION + 27);

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it when client and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a bound IBinder into a usable interface. Null gives null; an object in this
         * process is returned as itself, so calls run directly with no parceling; anything else is
         * wrapped in a new Proxy that parcels each call.
         */
        public static IWlanCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process that called
            // attachInterface with the same descriptor; for a remote binder it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test stops a local object of another type, registered under this
            // descriptor, from being cast; such an object falls through to a Proxy.
            if (iin != null && iin instanceof IWlanCtrlAidl) {
                return (IWlanCtrlAidl) iin;
            }
            // A fresh Proxy is built on each call; it holds nothing but the binder, so two proxies
            // for the same binder behave the same.
            return new IWlanCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is the Binder itself, whereas a Proxy returns the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION carry the interface
            // token; system codes such as INTERFACE_TRANSACTION lie outside that range and skip
            // the check. For example, code 3 (setIpAssignmentProfile) must start with DESCRIPTOR
            // or enforceInterface throws a SecurityException. Codes 29 and above also pass through
            // this check and then reach the default branch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface consumes the token, so the reads in each case below start at
                // the first argument.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR alone, with no exception header,
                // unlike the method cases.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads ssid, password and securityMode in the order the Proxy writes them. Parcel
                // reads are positional, so one mismatch would shift every later value.
                case TRANSACTION_setWifiProfile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    // The subclass method runs here; if it throws, writeNoException and the result
                    // write below are skipped.
                    Bundle _result = this.setWifiProfile(_arg0, _arg1, _arg2);
                    // Writes the header that the Proxy's readException consumes. It must come
                    // before the result, because the Proxy reads the header first and the presence
                    // marker second.
                    reply.writeNoException();
                    // Writes 1 and the Bundle, or 0 for null. PARCELABLE_WRITE_RETURN_VALUE tells
                    // the Bundle it is being written as a return value.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Only the ssid string follows the token.
                case TRANSACTION_getWifiProfile: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getWifiProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setIpAssignmentProfile: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    String _arg6 = data.readString();
                    Bundle _result = this.setIpAssignmentProfile(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getIpAssignmentProfile: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getIpAssignmentProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // proxySetting and port are read as ints between strings. Port is not checked
                // against a range here, so values outside 0 to 65535 reach the service as sent.
                case TRANSACTION_setProxyProfile: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    int _arg4 = data.readInt();
                    String _arg5 = data.readString();
                    Bundle _result = this.setProxyProfile(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getProxyProfile: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getProxyProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // ssid only.
                case TRANSACTION_deleteProfile: {
                    String _arg0 = data.readString();
                    Bundle _result = this.deleteProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // ssid only; the answer goes back inside the Bundle.
                case TRANSACTION_isProfileExisted: {
                    String _arg0 = data.readString();
                    Bundle _result = this.isProfileExisted(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_connectProfile: {
                    String _arg0 = data.readString();
                    Bundle _result = this.connectProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // No-argument cases read nothing after the token, so any extra data a caller
                // appends is ignored.
                case TRANSACTION_getConnectedProfile: {
                    Bundle _result = this.getConnectedProfile();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_removeAllProfiles: {
                    Bundle _result = this.removeAllProfiles();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isProfilesEmpty: {
                    Bundle _result = this.isProfilesEmpty();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // mode is read as an int and passed on unchanged.
                case TRANSACTION_setCaptivePortalMode: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setCaptivePortalMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setCaptivePortalHttpUrl: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setCaptivePortalHttpUrl(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Read as a full int, not decoded as a boolean, so any value passes through.
                case TRANSACTION_setCaptivePortalUseHttps: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setCaptivePortalUseHttps(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setCaptivePortalHttpsUrl: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setCaptivePortalHttpsUrl(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setWifiAdapter: {
                    // A boolean arrives as an int, and any non-zero value counts as true. The
                    // Proxy's 1 and a 2 from another writer both give true; only 0 gives false.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setWifiAdapter(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Four strings in the order ssid, certPath, identity, password, matching
                // setWifiEnterpriseProfile in the Proxy.
                case TRANSACTION_setWifiEnterpriseProfile: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    Bundle _result = this.setWifiEnterpriseProfile(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getWifiRandomizedMac: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getWifiRandomizedMac(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The string comes first and then the int flag; reading them in another order
                // would misread both values.
                case TRANSACTION_setWifiRandomizedMac: {
                    String _arg0 = data.readString();
                    boolean _arg1 = (0!=data.readInt());
                    Bundle _result = this.setWifiRandomizedMac(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getWLANMACAddress: {
                    Bundle _result = this.getWLANMACAddress();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getWLANIpAddress: {
                    Bundle _result = this.getWLANIpAddress();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getWLANSignalStrength: {
                    Bundle _result = this.getWLANSignalStrength();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getWLANConnectState: {
                    Bundle _result = this.getWLANConnectState();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setWifiTurnOnAuto: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setWifiTurnOnAuto(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setWifiNetworkNotification: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setWifiNetworkNotification(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setWifiHotSpotEnable: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setWifiHotSpotEnable(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Two strings, then securityMode and band as ints, then autoShutdown decoded from
                // a non-zero int.
                case TRANSACTION_setWifiHotSpotConfiguration: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    boolean _arg4 = (0!=data.readInt());
                    Bundle _result = this.setWifiHotSpotConfiguration(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Codes not handled above go to Binder's own handling, which covers system codes
                // and returns false for codes it does not know, telling the caller the transaction
                // was not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the contract. Each method marshals its arguments into a freshly obtained
         * Parcel, calls transact on the remote binder, and unpacks the reply.
         */
        private static class Proxy implements IWlanCtrlAidl {
            /**
             * The remote service binder; final and set once by the constructor.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the wrapped remote binder, so asInterface on that binder builds
                // another Proxy to the same service.
                return mRemote;
            }

            /**
             * Not part of the interface; it returns the same descriptor that is written into each
             * request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Follows the same steps as every Proxy method: token, arguments in order, a
             * synchronous transact, readException, then the optional Bundle. The finally block
             * recycles both parcels even when transact or readException throws.
             */
            @Override
            public Bundle setWifiProfile(String ssid, String password, int securityMode) throws RemoteException {
                // Both parcels are obtained before the try block, so the finally block can always
                // recycle them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first, because onTransact calls enforceInterface before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    _data.writeString(password);
                    _data.writeInt(securityMode);
                    // Flags 0 makes this a two-way call: the calling thread waits until the
                    // service has run the method and replied. A RemoteException comes out of here
                    // if the service process has died.
                    mRemote.transact(TRANSACTION_setWifiProfile, _data, _reply, 0);
                    // Reads the header written by writeNoException; if the service side put an
                    // exception there instead, it is rethrown here in the client.
                    _reply.readException();
                    // Reads the presence marker and, when it is non-zero, builds a Bundle with
                    // Bundle.CREATOR; a 0 marker gives null.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // The finally block runs after the return expression above has been evaluated,
                    // so the Bundle is already read when the parcels are recycled.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWifiProfile(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_getWifiProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setIpAssignmentProfile(String ssid, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    _data.writeInt(ipAssignment);
                    _data.writeString(ipAddress);
                    _data.writeInt(prefixLength);
                    _data.writeString(gateway);
                    _data.writeString(dns1);
                    _data.writeString(dns2);
                    mRemote.transact(TRANSACTION_setIpAssignmentProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getIpAssignmentProfile(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_getIpAssignmentProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Ints and strings are written in the order the setProxyProfile case reads them; port
             * is sent as given.
             */
            @Override
            public Bundle setProxyProfile(String ssid, int proxySetting, String pacUrl, String host, int port, String excList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    _data.writeInt(proxySetting);
                    _data.writeString(pacUrl);
                    _data.writeString(host);
                    _data.writeInt(port);
                    _data.writeString(excList);
                    mRemote.transact(TRANSACTION_setProxyProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getProxyProfile(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_getProxyProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle deleteProfile(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_deleteProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle isProfileExisted(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_isProfileExisted, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle connectProfile(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_connectProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * No-argument calls send only the token.
             */
            @Override
            public Bundle getConnectedProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getConnectedProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle removeAllProfiles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeAllProfiles, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle isProfilesEmpty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isProfilesEmpty, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * mode is sent as a plain int.
             */
            @Override
            public Bundle setCaptivePortalMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setCaptivePortalMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setCaptivePortalHttpUrl(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(TRANSACTION_setCaptivePortalHttpUrl, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setCaptivePortalUseHttps(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setCaptivePortalUseHttps, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setCaptivePortalHttpsUrl(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(TRANSACTION_setCaptivePortalHttpsUrl, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiAdapter(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A boolean is sent as 1 or 0, and the service treats any non-zero int as
                    // true.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiAdapter, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Four strings in order; identity and password travel as plain strings inside the
             * parcel.
             */
            @Override
            public Bundle setWifiEnterpriseProfile(String ssid, String certPath, String identity, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    _data.writeString(certPath);
                    _data.writeString(identity);
                    _data.writeString(password);
                    mRemote.transact(TRANSACTION_setWifiEnterpriseProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWifiRandomizedMac(String ssid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    mRemote.transact(TRANSACTION_getWifiRandomizedMac, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiRandomizedMac(String ssid, boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    // The flag follows the ssid, matching the read order in onTransact.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiRandomizedMac, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWLANMACAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWLANMACAddress, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWLANIpAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWLANIpAddress, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWLANSignalStrength() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWLANSignalStrength, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getWLANConnectState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWLANConnectState, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiTurnOnAuto(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiTurnOnAuto, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiNetworkNotification(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiNetworkNotification, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiHotSpotEnable(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiHotSpotEnable, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setWifiHotSpotConfiguration(String ssid, String password, int securityMode, int band, boolean autoShutdown) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ssid);
                    _data.writeString(password);
                    _data.writeInt(securityMode);
                    _data.writeInt(band);
                    // The last of five values: two strings, two ints, then the flag as 1 or 0, in
                    // the order the hotspot case reads them.
                    _data.writeInt(((autoShutdown)?(1):(0)));
                    mRemote.transact(TRANSACTION_setWifiHotSpotConfiguration, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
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
         * Reads the int marker. A non-zero value means an object follows, and the creator builds
         * it from the next bytes; 0 means null, and nothing more is read. For example, a reply of
         * 1 followed by Bundle data yields a Bundle, while a reply of 0 yields null.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object's own data, or a single 0 for null. readTypedObject must
         * mirror this exactly, since the reader relies on the marker to know whether more bytes
         * follow.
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
