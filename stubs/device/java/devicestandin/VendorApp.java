package devicestandin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Base of the stand-ins for vendor apps that take their requests by broadcast, not device code:
 * it registers the app's receiver on the application for the app's actions, records and prints
 * each request, and sends the app's replies. Requests are handled on the main thread, one at a
 * time, as the app's receiver would handle them.
 */
public abstract class VendorApp extends BroadcastReceiver {
    /** Each request received, as "action {key=value, ...}". */
    public final List<String> requests = new ArrayList<>();

    private final String name;

    VendorApp(String name) {
        this.name = name;
    }

    /** Registers this app's receiver for the actions on the application. */
    void register(Application app, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public final void onReceive(Context context, Intent request) {
        String call = request.getAction() + " " + describe(request.getExtras());
        synchronized (this) {
            requests.add(call);
            DeviceStandIns.log(name, call);
            handle(context, request);
        }
    }

    /** Handles one request, on the main thread. */
    abstract void handle(Context context, Intent request);

    /** Sends a reply broadcast with the extras to the requesting package (when named). */
    static void reply(Context context, String action, String toPackage, Bundle extras) {
        Intent reply = new Intent(action).putExtras(extras);
        if (toPackage != null) {
            reply.setPackage(toPackage);
        }
        context.sendBroadcast(reply);
    }

    static String describe(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        List<String> items = new ArrayList<>();
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            items.add(key + "=" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        }
        return "{" + String.join(", ", items) + "}";
    }

    static byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    static String read(String path) throws IOException {
        return new String(readBytes(path), StandardCharsets.UTF_8);
    }

    /** Writes the file, making its folders as the app would. */
    static void write(String path, byte[] data) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), data);
    }

    static void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }
}
