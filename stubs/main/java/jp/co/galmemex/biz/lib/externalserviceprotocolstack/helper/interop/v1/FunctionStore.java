/*
 * Replacement of the external service protocol stack library (not served by any registry):
 * only what this app calls, written from its callers.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalInt;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The functions a client may call: the {@link Invocable} public methods of the objects added,
 * found by name.
 */
public class FunctionStore implements Disposable {
    private final List<Object> mObjects = new ArrayList<>();

    /** Adds an object whose {@link Invocable} methods become callable; returns this store. */
    public synchronized FunctionStore add(Object functions) {
        mObjects.add(functions);
        return this;
    }

    /**
     * Calls the named function with the JSON array of arguments and answers its result as JSON
     * text ("null" for void).
     *
     * @throws IllegalArgumentException when no such function exists or the arguments do not fit
     * @throws Exception the function's own exception
     */
    public String invoke(String name, String argumentsJson) throws Exception {
        Object target = null;
        Method method = null;
        synchronized (this) {
            for (Object object : mObjects) {
                for (Method candidate : object.getClass().getMethods()) {
                    if (candidate.getName().equals(name) && candidate.isAnnotationPresent(Invocable.class)) {
                        target = object;
                        method = candidate;
                        break;
                    }
                }
                if (method != null) {
                    break;
                }
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no such function: " + name);
        }
        JSONArray arguments = new JSONArray(argumentsJson == null || argumentsJson.isEmpty() ? "[]" : argumentsJson);
        Object[] values = convert(method, arguments);
        Object result;
        try {
            result = method.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new RuntimeException(cause);
        }
        if (result == null) {
            return "null";
        }
        if (result instanceof String) {
            return JSONObject.quote((String) result);
        }
        return result.toString();
    }

    private static Object[] convert(Method method, JSONArray arguments) throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        if (arguments.length() > types.length) {
            throw new IllegalArgumentException(method.getName() + " takes " + types.length + " arguments, got " + arguments.length());
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i >= arguments.length()) {
                OptionalInt optional = optionalInt(annotations[i]);
                if (optional == null) {
                    throw new IllegalArgumentException(method.getName() + ": argument " + (i + 1) + " is missing");
                }
                values[i] = optional.value();
            } else if (types[i] == int.class) {
                values[i] = arguments.getInt(i);
            } else if (types[i] == long.class) {
                values[i] = arguments.getLong(i);
            } else if (types[i] == boolean.class) {
                values[i] = arguments.getBoolean(i);
            } else if (types[i] == double.class) {
                values[i] = arguments.getDouble(i);
            } else if (types[i] == String.class) {
                values[i] = arguments.isNull(i) ? null : arguments.getString(i);
            } else {
                throw new IllegalArgumentException(method.getName() + ": unsupported parameter type " + types[i].getName());
            }
        }
        return values;
    }

    private static OptionalInt optionalInt(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof OptionalInt) {
                return (OptionalInt) annotation;
            }
        }
        return null;
    }

    /** Disposes every added object that is {@link Disposable}. */
    @Override
    public synchronized void dispose() {
        for (Object object : mObjects) {
            if (object instanceof Disposable) {
                ((Disposable) object).dispose();
            }
        }
        mObjects.clear();
    }
}
