// Stand-in for the Adobe AIR runtime's part, run under Robolectric: it loads a native extension by class
// name, initializes it, creates its context, hands the context an Activity, calls the context's functions
// by key and prints each return value and every status event.
package com.adobe.fre.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * usage: AirHost &lt;extension class&gt; &lt;key&gt; [arg ...] [, &lt;key&gt; [arg ...]] ...
 * <p>An argument is true or false, a number, an object {name=value,...} (values alike, nested), a string in
 * double quotes, or else a string. The key "wait" with a number of milliseconds lets asynchronous work and its events come in; the
 * key "main" with a class name (and its arguments) runs that class's main in the host, e.g. a stand-in server.
 * <p>The device's media decoder is the host's part: every media source a MediaPlayer is given plays for
 * the milliseconds in the system property air.media.duration (5000 unless set).
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    private static final String SEPARATOR = "\u001f";

    /** Every status event the context dispatched, as "CODE level". */
    public final List<String> events = new ArrayList<>();
    public Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    public AirHost load(String extensionClass) throws Exception {
        FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                Integer.getInteger("air.media.duration", 5000), 0));
        extension.initialize();
        context = extension.createContext("");
        // started as the launcher starts an app
        activity = Robolectric.buildActivity(HostActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = memory.totalMem = 1L << 30; // the device has 1 GiB free
        Shadows.shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        context.setHost(activity, (code, level) -> {
            events.add(code + " " + level);
            System.out.println("event " + code + " " + level);
        });
        functions = context.getFunctions();
        return this;
    }

    /**
     * The Activity an extension runs in. A service it binds runs as on a device: created on the bind, handed
     * to the connection on the main thread, unbound and destroyed when the connection is unbound.
     */
    public static class HostActivity extends Activity {
        private final Map<ServiceConnection, ServiceController<? extends Service>> bound = new HashMap<>();

        /**
         * Unlike Android, where one instance serves all binds to a service, every bind here builds
         * and creates a new service instance. The flags are ignored, so the service is created
         * even without BIND_AUTO_CREATE.
         */
        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ServiceController<? extends Service> service;
            try {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                return false;
            }
            IBinder binder = service.get().onBind(intent);
            bound.put(connection, service);
            new Handler(getMainLooper()).post(() -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            // Unbinding a connection that is not bound does nothing here, where Android throws
            // IllegalArgumentException. The service is also destroyed on this unbind even if it
            // was started, which Android would keep running.
            ServiceController<? extends Service> service = bound.remove(connection);
            if (service != null) {
                service.unbind().destroy();
            }
        }
    }

    /** Calls the function registered under key, then runs what it left queued on the main thread. */
    public FREObject call(String key, FREObject... args) {
        FREObject result = invoke(key, args);
        ShadowLooper.idleMainLooper();
        return result;
    }

    private FREObject invoke(String key, FREObject[] args) {
        FREFunction function = functions.get(key);
        if (function == null) {
            throw new IllegalArgumentException("No function " + key + " in " + functions.keySet());
        }
        return function.call(context, args);
    }

    /** Lets the main thread (on its clock) and other threads run for the given time. */
    public void waitFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    public static FREObject parse(String text) throws Exception {
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return FREObject.newObject(text.substring(1, text.length() - 1));
        }
        if (text.equals("true") || text.equals("false")) {
            return FREObject.newObject(Boolean.parseBoolean(text));
        }
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            return FREObject.newObject(Double.parseDouble(text));
        }
        if (!text.startsWith("{") || !text.endsWith("}")) {
            return FREObject.newObject(text);
        }
        FREObject object = FREObject.newObject("Object", null);
        int depth = 0;
        int start = 1;
        for (int i = 1; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if ((c == ',' && depth == 0) || i == text.length() - 1) {
                String property = text.substring(start, i);
                int eq = property.indexOf('=');
                if (eq > 0) {
                    object.setProperty(property.substring(0, eq).trim(), parse(property.substring(eq + 1).trim()));
                }
                start = i + 1;
            }
        }
        return object;
    }

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(System.getProperty("air.args").split(SEPARATOR));
        load(args.get(0));
        int from = 1;
        while (from < args.size()) {
            int to = args.subList(from, args.size()).indexOf(",");
            to = to < 0 ? args.size() : from + to;
            String key = args.get(from);
            List<String> given = args.subList(from + 1, to);
            if (key.equals("wait")) {
                waitFor(Long.parseLong(given.get(0)));
            } else if (key.equals("main")) {
                Class.forName(given.get(0)).getMethod("main", String[].class)
                        .invoke(null, (Object) given.subList(1, given.size()).toArray(new String[0]));
            } else {
                FREObject[] values = new FREObject[given.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = parse(given.get(i));
                }
                System.out.println(key + Arrays.toString(values) + " -> " + invoke(key, values));
                ShadowLooper.idleMainLooper();
            }
            from = to + 1;
        }
    }

    public static void main(String[] args) {
        System.setProperty("air.args", String.join(SEPARATOR, args));
        Result result = new JUnitCore().run(Request.method(AirHost.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
