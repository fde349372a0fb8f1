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
import java.util.Collection;
import java.util.List;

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
                    sdk(app, words[1], parts[0], parts.length > 1 ? parts[1] : "");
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

    private static void sdk(Context context, String className, String methodName, String arguments) throws Exception {
        JSONArray args = new JSONArray("[" + String.join(",", arguments.isEmpty() ? new String[0] : arguments.split("\\s+")) + "]");
        Class<?> type = Class.forName(className);
        Object target;
        Method getInstance = find(type, "getInstance", Context.class);
        if (getInstance != null) {
            getInstance.setAccessible(true);
            target = getInstance.invoke(null, context);
        } else {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            target = constructor.newInstance(context);
        }
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length()) {
                continue;
            }
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), args);
            } catch (RuntimeException e) {
                continue;
            }
            method.setAccessible(true);
            Object[] result = new Object[1];
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    result[0] = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
                } catch (ReflectiveOperationException e) {
                    failure[0] = e.getCause() != null ? e.getCause() : e;
                }
            });
            worker.start();
            worker.join();
            System.out.println(className.substring(className.lastIndexOf('.') + 1) + "." + methodName
                    + (failure[0] != null ? " !! " + failure[0] : " -> " + json(result[0])));
            return;
        }
        System.out.println(className + "." + methodName + " !! no method for " + args);
    }

    private static Method find(Class<?> type, String name, Class<?>... parameters) {
        try {
            Method method = type.getDeclaredMethod(name, parameters);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object[] convert(Class<?>[] types, JSONArray args) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> t = types[i];
            if (t == int.class) {
                values[i] = ((Number) arg).intValue();
            } else if (t == long.class) {
                values[i] = ((Number) arg).longValue();
            } else if (t == double.class) {
                values[i] = ((Number) arg).doubleValue();
            } else if (t == boolean.class) {
                values[i] = (Boolean) arg;
            } else if (t == String.class) {
                values[i] = arg == JSONObject.NULL ? null : (String) arg;
            } else if (t == String[].class) {
                JSONArray array = (JSONArray) arg;
                String[] strings = new String[array.length()];
                for (int j = 0; j < strings.length; j++) {
                    strings[j] = array.getString(j);
                }
                values[i] = strings;
            } else if (arg == JSONObject.NULL && !t.isPrimitive()) {
                values[i] = null;
            } else {
                throw new IllegalArgumentException(t.getName());
            }
        }
        return values;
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
