/*
 * A call to pump turns Robolectric's recorded stop and start requests into live ServiceControllers
 * kept by class name, destroys services that stopped themselves, then rebuilds ActivityManager's
 * running list from that map; the map is cleared whenever Robolectric hands out a new Application.
 */
package cn.jalterex.cloudconnect.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part for started services, which Robolectric only records: a startService runs
 * the service (onCreate once, onStartCommand each time), and once it stopped itself or was
 * stopped, onDestroy runs; ActivityManager's running-services list follows. Runs on the main
 * thread: call {@link #pump} between looper runs.
 */
public class ServiceHost {
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;
    private static Application host;

    @SuppressWarnings("unchecked")
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != host) {
            running.clear();
            host = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            destroy(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(running.keySet())) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                destroy(name);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static void destroy(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) {
            service.destroy();
        }
    }
}
