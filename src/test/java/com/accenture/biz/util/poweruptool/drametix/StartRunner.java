package com.accenture.biz.util.poweruptool.drametix;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.accenture.biz.util.poweruptool.drametix.MainServiceClient.CallFailed;

import devicestandin.DeviceStandIns;
import devicestandin.ScanService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start runner: plays the client app and the user. It installs the stand-ins, binds
 * MainService as the system does, handshakes with an event binder that prints each event, then
 * runs the call script named by -Dcalls=FILE, one call a line:
 * <ul>
 * <li>{@code service NAME [ARG...]}: call a MainService function (arguments as JSON values);</li>
 * <li>{@code sdk CLASS METHOD [ARG...]}: call an SDK method on a worker thread;</li>
 * <li>{@code scan TYPE TEXT}: the scan service reads this barcode (USS symbology id TYPE): at
 * once while a scan runs; else on the software scan key press of the service call on the next
 * line; else at once, as a hardware trigger read;</li>
 * <li>{@code wait MS}; lines starting with # are comments.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartRunner {

    @Test
    public void run() throws Exception {
        // Robolectric prints every broadcast match on stderr; the run shows the calls instead.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ScanService scanner = DeviceStandIns.get(ScanService.class);
        MainServiceClient client = new MainServiceClient(true);
        System.out.println("handshake -> " + client.handshake());

        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String[] words = lines.get(i).split("\\s+", 3);
            String rest = words.length > 2 ? words[2] : "";
            switch (words[0]) {
                case "service":
                    service(client, words[1], rest);
                    scanner.readQueued();
                    break;
                case "sdk":
                    String[] parts = rest.split("\\s+", 2);
                    try {
                        sdk(app, words[1], parts[0], parts.length > 1 ? parts[1] : "");
                    } catch (Exception e) {
                        // A class or method that cannot be found or made ends this line only.
                        System.out.println(words[1] + "." + parts[0] + " !! " + (e.getCause() != null ? e.getCause() : e));
                    }
                    break;
                case "scan":
                    int type = Integer.parseInt(words[1]);
                    if (!scanner.isScanning() && i + 1 < lines.size() && lines.get(i + 1).startsWith("service ")) {
                        scanner.queue(type, rest);
                    } else {
                        scanner.read(type, rest);
                    }
                    break;
                case "wait":
                    Thread.sleep(Long.parseLong(words[1]));
                    break;
                default:
                    System.out.println("?? " + lines.get(i));
            }
        }
        client.unbind();
    }

    private static void service(MainServiceClient client, String name, String arguments) throws Exception {
        try {
            System.out.println(name + " -> " + client.callJson(name, "[" + String.join(",", arguments.split("\\s+")) + "]"));
        } catch (CallFailed e) {
            System.out.println(name + " !! " + e.getMessage());
        }
    }

    /** The last object of each class that a line returned, for classes the runner cannot make. */
    private static final Map<Class<?>, Object> returned = new HashMap<>();

    private static void sdk(Context context, String className, String methodName, String arguments) throws Exception {
        JSONArray args = new JSONArray("[" + String.join(",", arguments.isEmpty() ? new String[0] : arguments.split("\\s+")) + "]");
        Class<?> type = Class.forName(className);
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Object[] values;
            try {
                values = convert(context, method.getParameterTypes(), args);
            } catch (Exception e) {
                continue;
            }
            method.setAccessible(true);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : target(context, type);
            Object[] result = new Object[1];
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    result[0] = method.invoke(target, values);
                } catch (ReflectiveOperationException e) {
                    failure[0] = e.getCause() != null ? e.getCause() : e;
                }
            });
            worker.start();
            worker.join();
            if (type.isInstance(result[0])) {
                returned.put(type, result[0]);
            }
            System.out.println(className.substring(className.lastIndexOf('.') + 1) + "." + methodName
                    + (failure[0] != null ? " !! " + failure[0] : " -> " + json(result[0])));
            return;
        }
        System.out.println(className + "." + methodName + " !! no method for " + args);
    }

    /**
     * The object an instance method runs on: getInstance(Context) where the class has one, else
     * new CLASS(Context), else the last object of the class that a line returned.
     */
    private static Object target(Context context, Class<?> type) throws ReflectiveOperationException {
        Method getInstance = find(type, "getInstance", Context.class);
        if (getInstance != null) {
            getInstance.setAccessible(true);
            return getInstance.invoke(null, context);
        }
        java.lang.reflect.Constructor<?> constructor;
        try {
            constructor = type.getDeclaredConstructor(Context.class);
        } catch (NoSuchMethodException e) {
            if (!returned.containsKey(type)) {
                throw new IllegalStateException("no " + type.getSimpleName() + " yet: call a method that returns one first");
            }
            return returned.get(type);
        }
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    private static Method find(Class<?> type, String name, Class<?>... parameters) {
        try {
            Method method = type.getDeclaredMethod(name, parameters);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The line's JSON values as the parameters; a Context parameter takes the app, not a value. */
    private static Object[] convert(Context context, Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == Context.class) {
                values[i] = context;
                continue;
            }
            Object arg = args.get(next++);
            if (arg == JSONObject.NULL && !t.isPrimitive()) {
                values[i] = null;
            } else if (t == int.class) {
                values[i] = ((Number) arg).intValue();
            } else if (t == long.class) {
                values[i] = ((Number) arg).longValue();
            } else if (t == double.class) {
                values[i] = ((Number) arg).doubleValue();
            } else if (t == boolean.class || t == Boolean.class) {
                values[i] = (Boolean) arg;
            } else if (t == String.class) {
                values[i] = (String) arg;
            } else if (t == byte[].class) {
                values[i] = ((String) arg).getBytes(StandardCharsets.UTF_8);
            } else if (t == Bundle.class) {
                values[i] = bundle((JSONObject) arg);
            } else if (t == String[].class || t == ArrayList.class || t == Object[].class || t == Bundle[].class) {
                JSONArray array = (JSONArray) arg;
                Object[] items = (Object[]) Array.newInstance(t == ArrayList.class ? String.class : t.getComponentType(), array.length());
                for (int j = 0; j < items.length; j++) {
                    items[j] = t == Object[].class ? (array.isNull(j) ? null : array.get(j)) : t == Bundle[].class ? bundle(array.getJSONObject(j)) : array.getString(j);
                }
                values[i] = t == ArrayList.class ? new ArrayList<>(Arrays.asList(items)) : items;
            } else {
                throw new IllegalArgumentException(t.getName());
            }
        }
        if (next != args.length()) {
            throw new IllegalArgumentException("too many values");
        }
        return values;
    }

    /** A JSON object as a Bundle of strings. */
    private static Bundle bundle(JSONObject object) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, object.getString(key));
        }
        return bundle;
    }

    /** A result as JSON text; a Bundle as a JSON object. */
    private static String json(Object value) throws Exception {
        return String.valueOf(toJson(value));
    }

    private static Object toJson(Object value) throws Exception {
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            JSONObject object = new JSONObject();
            for (String key : new java.util.TreeSet<>(bundle.keySet())) {
                object.put(key, toJson(bundle.get(key)));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
    }
}
