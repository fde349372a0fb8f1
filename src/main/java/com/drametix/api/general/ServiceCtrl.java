/*
 * Calls methods of a bound service by reflection. executeMethod runs under the class lock and
 * builds a new shared ServiceHandler for the given package, action and class, then binds. If the
 * connection callback has stored a binder, it loads the interface class named by the binder's
 * descriptor through this app's class loader and gets a proxy from its nested Stub.asInterface. It
 * then tries each public method with the requested name, converting String arguments for primitive
 * parameters, until one call returns an ObjectData. The outcome is a Map holding errorCode,
 * errorMsg and retInvoke, and executeServiceMethod routes a call through the device management
 * service's own executeMethod entry point.
 */
package com.drametix.api.general;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.ObjectData;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceCtrl {
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.servicectrl";
    private static final String METHOD_EXECUTE_SERVICE = "executeMethod";
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    private static Context mContext;
    private static ServiceHandler mServiceHandler;
    private static Map chkMap = new HashMap();
    private static Map clsObjMap = null;

    String TAG = "ServiceCtrl";

    /**
     * Instance field filled by the callback created on this instance; it stays set across calls
     * until a disconnect or binding death clears it, so a later call may find a binder from an
     * earlier bind.
     */
    IBinder  mBinder = null;


    public ServiceCtrl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Throws only when the calling thread's looper is the context's main looper; threads without a
     * looper pass.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException{
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, errorCode);
        result.putString(BUNDLE_ERROR_MSG, errorMsg);
        return result;
    }

    /**
     * Returns false without binding on the main thread; executeMethod ignores the result and
     * decides only on whether mBinder is set.
     */
    private boolean tryToBindService(){
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return mServiceHandler.bindService();
    }

    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback(){
        return new ServiceHandler.ServiceConnectionCallback(){
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, String.format("Service %s is connected", className.getShortClassName()));
                mBinder = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, String.format("Service %s is disconnected", className.getShortClassName()));
                mBinder = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                mBinder = null;
            }
        };
    }

    /**
     * Collects only the public methods declared directly on the interface class. Below API 26 it
     * returns null, which executeMethod reports as "Methods not found".
     */
    private static List<Method> getClassFunctions(Class cls) {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {      // not supported below Android 8.0 (API 26)
            return null;
        }

        List<Method> mlist = new ArrayList<Method>();
        try {
            for (java.lang.reflect.Method m : cls.getDeclaredMethods()) {
                Class<?> r = m.getReturnType();
                int mod = m.getModifiers();
                if (Modifier.isPublic(mod)) {
                    mlist.add(m);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mlist;
    }




    /**
     * Returns the first declared method with the given name, logging every name it passes, or null
     * when none matches; a null result makes the invoke below throw, and the outer catch turns
     * that into an error map.
     */
    Method findMethod(Class<?> manager, String nama){
        Method method = null;
        for (java.lang.reflect.Method m : manager.getDeclaredMethods()) {
            Log.e("FIND", m.getName());
            if(m.getName().equals(nama)){
                method = m;
                break;
            }
        }
        return method;
    }

    /**
     * Binds an API service and invokes one of its AIDL methods by reflection.
     *
     * @param     servicePackageName Full path of App package name which API service locate in
     * @param     serviceActionName Full path of service action name which will bind
     * @param     serviceClassName Full path of service class name which will bind
     * @param     methodName Name of the method which will execute
     * @param     args Arguments list; strings are converted to primitive parameter types
     * @return Map with errorCode, errorMsg and the invocation result under retInvoke
     */
    public Object executeMethod(String servicePackageName, String serviceActionName, String serviceClassName,
            String methodName, Object... args) {
        Log.d(TAG,"ExecuteMethod");
        synchronized (ServiceCtrl.class) {
        Map retObj = new HashMap();
        // The handler is static but replaced on every call; the class lock keeps concurrent calls
        // from swapping it mid-call.
        mServiceHandler = null;

        // With a class name, the handler targets that exact component, with or without an action.
        // Otherwise it binds by package and action, which is the path executeServiceMethod takes
        // by passing an empty class name.
        if( (serviceClassName != null) && (serviceClassName.length() > 0) &&
            (serviceActionName != null) && (serviceActionName.length() > 0) ) {
            // Action + Class all exist
            ComponentName componentName  = new ComponentName(servicePackageName, serviceClassName);
            mServiceHandler = new ServiceHandler(mContext, componentName, serviceActionName, createServiceConnectionCallback());
        }
        else if( (serviceClassName != null) && (serviceClassName.length() > 0) &&
                 (serviceActionName == null || serviceActionName.length() == 0 ) ) {
            // Only Class exist
            ComponentName componentName  = new ComponentName(servicePackageName, serviceClassName);
            mServiceHandler = new ServiceHandler(mContext, componentName, createServiceConnectionCallback());
        }
        else {
            // default
            mServiceHandler = new ServiceHandler(mContext, servicePackageName, serviceActionName, createServiceConnectionCallback());
        }


        tryToBindService();

        // No ticket has been taken yet, so this early return has nothing to release.
        if( mBinder == null ) {
            retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
            retObj.put(BUNDLE_ERROR_MSG, "Service is not connected");
            return retObj;
        }
        // Each return below this point releases this ticket, including the outer catch.
        long ticket = mServiceHandler.getTicket();

        try {
            // The descriptor is the fully qualified name of the AIDL interface, so the same
            // interface class must be on this app's class path for forName to succeed.
            String className = mBinder.getInterfaceDescriptor();
            Class<?> aClass = Class.forName(className);
            if(null != aClass) {
                Class<?> stubClass = null;
                // AIDL puts the proxy factory in a nested class named Stub, found here by its
                // simple name.
                for(Class<?> innerClass: aClass.getDeclaredClasses()) {
                    if(innerClass.getSimpleName().equals("Stub")) {
                        stubClass = innerClass;
                        break;
                    }
                }
                if(stubClass == null) {
                    retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                    retObj.put(BUNDLE_ERROR_MSG, "Stub class not found");
                    mServiceHandler.releaseTicket(ticket);
                    return retObj;
                }

                Method asInterfaceMethod = findMethod(stubClass, "asInterface");
                // asInterface is static, so the receiver passed to invoke is not used; the result
                // is the proxy that all later reflective calls go through.
                IInterface manager = (IInterface) asInterfaceMethod.invoke(stubClass, mBinder);
                List<java.lang.reflect.Method> mlist = getClassFunctions(aClass);
                if(mlist == null) {
                    retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                    retObj.put(BUNDLE_ERROR_MSG,"Methods not found");
                    mServiceHandler.releaseTicket(ticket);
                    return retObj;
                }

                // Several overloads can share the name; each is tried in the order
                // getDeclaredMethods gave them, and the first successful invoke breaks the loop.
                // If no method has that name, the returned map carries neither status key.
                for (java.lang.reflect.Method m : mlist) {
                    if(m.getName().equals(methodName)) {
                        try {
                            m.setAccessible(true);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                            retObj.put(BUNDLE_ERROR_MSG, (e.getMessage() != null) ? e.getMessage() : "Unknown error");
                            continue;
                        }

                        // Builds the argument array parameter by parameter. For example, args
                        // ("5") against a parameter list (int) parses "5" to 5, while args ("a",
                        // "b") against (String, ObjectData[]) passes "a" and wraps the rest.
                        int k = 0;
                        Class<?>[] params = m.getParameterTypes();
                        Object[] emptyObj = new Object[params.length];

                        try {
                            for (k = 0; k < params.length; k++) {
                                // When the caller supplied fewer arguments than parameters, the
                                // first missing slot gets an empty ObjectData array and filling
                                // stops there.
                                if( k == args.length ) { // length mismatch
                                    emptyObj[k] = new ObjectData[0];
                                    break;
                                }
                                else if(params[k].getName().equals(args[k].getClass().getName()) ) {
                                    emptyObj[k] = args[k];

                                } else if(params[k].equals(int.class)) {
                                    // Primitive parameters expect their argument as a String. A
                                    // non-String argument throws ClassCastException and a
                                    // malformed one throws NumberFormatException; both go to the
                                    // catch below, which moves on to the next overload.
                                    String str = (String)args[k];
                                    emptyObj[k] = Integer.parseInt(str);

                                } else if(params[k].equals(long.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Long.parseLong(str);

                                } else if(params[k].equals(float.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Float.parseFloat(str);

                                } else if(params[k].equals(double.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Double.parseDouble(str);

                                } else if(params[k].equals(boolean.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Boolean.parseBoolean(str);

                                } else if(params[k].equals(char.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = str.charAt(0);

                                } else if(params[k].equals(byte.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Byte.parseByte(str);

                                } else if(params[k].equals(short.class)) {
                                    String str = (String)args[k];
                                    emptyObj[k] = Short.parseShort(str);

                                } else if(params[k].isArray() && (params[k].getComponentType().equals(ObjectData.class)) ) {
                                    ObjectData[] objArray = new ObjectData[args.length-k];

                                    for( int ti=0; ti < objArray.length; ti++ ) {
                                        objArray[ti] = new ObjectData(args[ti+k]);
                                    }
                                    emptyObj[k] = objArray;
                                }
                                else {
                                    emptyObj[k] = args[k];
                                }
                            }
                        } catch (Exception e) {
                            // argument conversion failed: record the error and try the next matching method
                            e.printStackTrace();
                            retObj.put(BUNDLE_ERROR_MSG, (e.getMessage() != null) ? e.getMessage() : "Unknown error");
                            retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                            continue;
                        }

                        try {
                            ObjectData retFromService = null;
                            // The invoked method must return ObjectData; its payload is stored
                            // under retInvoke, and a null return throws and is recorded as an
                            // error.
                            retFromService = (ObjectData) m.invoke(manager, emptyObj);
                            retObj.put("retInvoke", retFromService.getObject());
                            retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            retObj.put(BUNDLE_ERROR_MSG, (e.getMessage() != null) ? e.getMessage() : "Unknown error");
                        }
                        // Reached only after an invoke failure, so the map holds an error until a
                        // later overload succeeds and overwrites it.
                        retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                    }
                }

                Log.d(TAG,"ExecuteMethod: " + retObj.toString());
           }
           else {
                retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
                retObj.put(BUNDLE_ERROR_MSG, "Class not found");
                mServiceHandler.releaseTicket(ticket);
                return retObj;
           }
        }
        catch (Exception e) {
            e.printStackTrace();
            mServiceHandler.releaseTicket(ticket);
            retObj.put(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
            retObj.put(BUNDLE_ERROR_MSG, (e.getMessage() != null) ? e.getMessage() : "Unknown error");
            return retObj;
        }

        mServiceHandler.releaseTicket(ticket);

        return retObj;
        }
    }

    /**
     * Invokes a method of a service inside the device management service.
     *
     * @param     serviceClassName Name of the service which will be called
     * @param     methodName Name of the method which will execute
     * @param     args Arguments list passed on to the service
     * @return Map with errorCode, errorMsg and the invocation result under retInvoke
     */
    public Object executeServiceMethod(String serviceClassName, String methodName, Object... args) {
        // Prepends the target service class name and method name to the caller's arguments; for
        // example, ("svc", "m", "5") becomes ["svc", "m", "5"].
        Object []newArgs = new Object[args.length + 2];
        newArgs[0] = serviceClassName;
        newArgs[1] = methodName;

        for(int i =0 ; i < args.length; i++) {
            newArgs[i+2] = args[i];
        }
        // The empty class name selects the package-plus-action branch of executeMethod, which then
        // calls the service's executeMethod with the combined argument list.
        return executeMethod(PKG_API_SERVICE, ACTION_BIND_SERVICE, "", METHOD_EXECUTE_SERVICE, newArgs);
    }

}
