package com.mirobex.kuaida;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;

import stubserver.ReplacementServer;

/**
 * Base of the Robolectric tests: the replacement server in this process, reached through the JVM
 * proxy settings as a run reaches it, and the app's process-wide singletons cleared between tests.
 */
public abstract class AppTest {
    protected static ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        clear(PublicMethod.class, "publicMethod");
        clear(SingleRequestQueue.class, null);
        StaticData.phone = "";
        StaticData.addressStr = "";
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Leaves the app as the seed user 13800000001 after choosing Beijing's zone 101 and logging
     * in: what city choice and login store.
     */
    protected static void loggedIn() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userinfo", 0).edit().putString("city_id", "1")
                .putString("entry", "http://bj.kuaida.example").putString("zid", "101")
                .putString("file_url", "http://img.kuaida.example/").putString("villageName", "望京花园")
                .putString("id", "1").putString("token", "tk13800000001").putString("phone", "13800000001")
                .commit();
        app.getSharedPreferences("mypropertis", 0).edit().putString("curZid", "101")
                .putString("curZaddress", "望京花园").putString("p_entry", "http://wy.kuaida.example")
                .commit();
    }

    /** Sets the static fields of the given type (or the named one) to null. */
    private static void clear(Class<?> c, String name) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            boolean isStatic = java.lang.reflect.Modifier.isStatic(f.getModifiers());
            if (isStatic && !f.getType().isPrimitive()
                    && (name == null ? !f.getType().equals(String.class) : f.getName().equals(name))) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
