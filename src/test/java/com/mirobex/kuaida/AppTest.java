package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.bean.ConvenientItemBean;

import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.ReplacementServer;

/**
 * Base of the Robolectric tests: the replacement server in this process, reached through the JVM
 * proxy settings as a run reaches it, and the app's process-wide singletons cleared between tests.
 */
public abstract class AppTest {
    protected static ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // One server per class: started by the first test, kept across that class's tests and
        // stopped after them. Port 0 lets the system pick a free port, read back with port().
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        // Set before every test, since a later class starts a new server on another port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Cleared so each test builds its own instance and queue instead of reusing ones left by
        // an earlier test.
        clear(PublicMethod.class, "publicMethod");
        clear(SingleRequestQueue.class, null);
        // Reset to empty by hand, because clear skips String fields when given no name.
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
        // These are the values the app reads for city, zone and session; tests that pick another
        // zone overwrite zid after this.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("city_id", "1")
                .putString("entry", "http://bj.kuaida.example").putString("zid", "101")
                .putString("file_url", "http://img.kuaida.example/").putString("villageName", "望京花园")
                .putString("id", "1").putString("token", "tk13800000001").putString("phone", "13800000001")
                .commit();
        app.getSharedPreferences("mypropertis", Context.MODE_PRIVATE).edit().putString("curZid", "101")
                .putString("curZaddress", "望京花园").putString("p_entry", "http://wy.kuaida.example")
                .commit();
    }

    /** Sets the static fields of the given type (or the named one) to null. */
    private static void clear(Class<?> c, String name) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            boolean isStatic = java.lang.reflect.Modifier.isStatic(f.getModifiers());
            // Primitives are skipped because setting them to null throws IllegalArgumentException.
            // With a name, only that field is cleared; without one, every static field except
            // Strings is.
            if (isStatic && !f.getType().isPrimitive()
                    && (name == null ? !f.getType().equals(String.class) : f.getName().equals(name))) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds, so a missing answer fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the work posted to the main looper, including Volley callbacks delivered
            // while the thread slept.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Sleeping lets the server and network threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /** The shop page of the named shop of the home list, loaded. */
    protected static ShopInfo shop(String name) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.mlv_merchant) != null
                && ((ListView) main.findViewById(R.id.mlv_merchant)).getAdapter() != null);
        ListView shops = (ListView) main.findViewById(R.id.mlv_merchant);
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            Object row = shops.getAdapter().getItem(i);
            if (row instanceof ConvenientItemBean && ((ConvenientItemBean) row).getName().equals(name)) {
                // If no row has the name nothing is started, and ShopInfo is then built from a
                // null intent.
                shops.performItemClick(null, i, i);
            }
        }
        final ShopInfo shop = Robolectric.buildActivity(ShopInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The shop counts as loaded once its service grid has an adapter.
        idleUntil(() -> ((GridView) shop.findViewById(R.id.gv_service)).getAdapter() != null);
        return shop;
    }

    /** What a row shows: each shown view's text and colour, image address or picture. */
    private static String state(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            // A hidden view records only its visibility, so hidden content cannot cause a
            // mismatch.
            return v.getVisibility() + ";";
        }
        // Recording text with its colour catches a colour left from a reused row. An ImageView
        // records the resource its picture came from, or nothing when empty.
        String s = v instanceof TextView ? ((TextView) v).getText() + "" + ((TextView) v).getCurrentTextColor()
                : v instanceof NetworkImageView ? ((NetworkImageView) v).getImageURL()
                : v instanceof ImageView && ((ImageView) v).getDrawable() != null
                ? "" + shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += state(((ViewGroup) v).getChildAt(i));
        }
        return s + ";";
    }

    /** Position to, bound on the row view of position from, shows what a new row shows. */
    protected static void sameAsNew(Adapter rows, ViewGroup list, int from, int to) {
        // Left is a fresh view for to; right is the view made for from, rebound to to as a
        // recycling list would do.
        assertEquals(state(rows.getView(to, null, list)), state(rows.getView(to, rows.getView(from, null, list), list)));
    }
}
