/*
 * Runs one module end to end under Robolectric. It finds the module class by its entry in the
 * app's plug-in registration asset and creates it with a fresh WXSDKInstance. It then invokes the
 * module's JSMethod-annotated methods by reflection in a fixed order. After each call, androidRuns
 * drains the intents that the shadowed Application recorded (stopped services, then started
 * services, then started activities) and turns them into real lifecycles. Started services are
 * kept in a map keyed by class name, so a later stop can destroy them. The run ends by destroying
 * the services that remain, then the module.
 */
package com.jalreren.android.fan.videoalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the uni-app host under Robolectric: loads the module that the app's plug-in registration
 * names, and calls its JS methods as a page would. Android's part (starting the services and
 * activities that the module asks for) is Robolectric's.
 * Run: mvn -B -q test -Dtest=VideoAlarmExample [-Dalarms=path/to/alarms.json]
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAlarmExample {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Services created so far, keyed by fully qualified class name in creation order; androidRuns
     * adds an entry on the first start and removes it on a stop, and run destroys whatever is
     * left.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Counts start commands across all services, so every onStartCommand gets a distinct,
     * increasing start id beginning at 1.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // The path defaults to example/alarms.json relative to the working directory, and the
        // -Dalarms system property overrides it; the text is handed to push unparsed.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("alarms", "example/alarms.json"))),
                StandardCharsets.UTF_8);
        WXSDKEngine.DestroyableModule module = loadModule("VideoAlarm");

        // Each call is followed by androidRuns, so a service started by one call is already in the
        // map when a later call's stop intent is processed.
        call(module, "push", json);
        call(module, "pull");
        call(module, "playVideo", "_doc/wake.mp4");
        call(module, "startService");
        call(module, "stopService");

        // Destroys each service still in the map, in creation order, before destroying the module.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        module.destroy();
    }

    /** Reads the registration from the app's assets and creates the module it names. */
    private WXSDKEngine.DestroyableModule loadModule(String name) throws Exception {
        JSONObject registration;
        // Parsing happens inside try-with-resources, so the asset stream is closed even if the
        // JSON is malformed.
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            registration = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Scans every plugins array of every nativePlugins group and takes the first entry whose
        // type is module and whose name matches; getJSONArray and getString throw JSONException on
        // a missing key, so one malformed entry aborts the whole search rather than being skipped.
        JSONArray nativePlugins = registration.getJSONArray("nativePlugins");
        for (int i = 0; i < nativePlugins.length(); i++) {
            JSONArray plugins = nativePlugins.getJSONObject(i).getJSONArray("plugins");
            for (int j = 0; j < plugins.length(); j++) {
                JSONObject plugin = plugins.getJSONObject(j);
                if ("module".equals(plugin.getString("type")) && name.equals(plugin.getString("name"))) {
                    // Needs a no-argument constructor reachable by reflection; the cast throws
                    // ClassCastException if the named class is not a DestroyableModule.
                    WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule)
                            Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
                    // Gives the module an instance over the application context before any of its
                    // JS methods runs.
                    module.mWXSDKInstance = new WXSDKInstance(app);
                    System.out.println("loaded module " + name + ": " + module.getClass().getName());
                    return module;
                }
            }
        }
        // Reached when no module entry carries the name, including when nativePlugins is empty.
        throw new IllegalStateException("no module " + name);
    }

    /** Calls a JS method with the page's arguments and a success and an error callback. */
    private void call(Object module, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included; the first one with this
        // name and the JSMethod annotation is invoked, so any further overloads are never tried.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                // The method receives the page arguments followed by two JSCallbacks, success then
                // error, each of which only prints what it gets; for example, call(module,
                // "playVideo", "_doc/wake.mp4") invokes playVideo with three arguments.
                List<Object> all = new ArrayList<>(Arrays.asList(args));
                all.add((JSCallback) data -> System.out.println(name + " success: " + data));
                all.add((JSCallback) data -> System.out.println(name + " error: " + data));
                System.out.println("> " + name + Arrays.toString(args));
                // An exception thrown by the module arrives wrapped in InvocationTargetException,
                // which propagates and fails the run.
                method.invoke(module, all.toArray());
                // Android's reactions to the call are processed synchronously before the next call
                // starts.
                androidRuns();
                return;
            }
        }
        // Thrown when no public JSMethod-annotated method has that name.
        throw new NoSuchMethodException(name);
    }

    /** Does what Android does with the services and activities that were asked for meanwhile. */
    @SuppressWarnings("unchecked")
    private void androidRuns() throws Exception {
        Intent intent;
        // Stops are drained first: a stopped service's controller is destroyed and dropped from
        // the map, and a stop for a service never created here is ignored.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("  stopped " + intent.getComponent().getShortClassName());
            }
        }
        // A service is created once, from its first start intent, and its controller is reused;
        // every start then delivers its intent to onStartCommand with flags 0 and the next start
        // id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only explicit intents are handled: the component's class name both loads the class
            // and keys the map.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            System.out.println("  started " + intent.getComponent().getShortClassName());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Each started activity is built from its intent and driven through setup to the
            // resumed, visible state; its data URI is printed with it.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
            System.out.println("  opened " + intent.getComponent().getShortClassName() + " with " + intent.getData());
        }
    }
}
