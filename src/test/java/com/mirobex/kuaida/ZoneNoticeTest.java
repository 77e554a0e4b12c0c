package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mirobex.kuaida.activity.CitySelector;
import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.service.LocationMoveService;
import com.mirobex.kuaida.utils.location.NotifyVillageChangedAct;
import com.mirobex.kuaida.utils.location.VerificationLocation;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneNoticeTest extends AppTest {

    /**
     * The properties are JVM-wide; left set, they would give later tests a fix (type 161) instead
     * of no fix (type 63).
     */
    @After
    public void clearLocation() {
        System.clearProperty("kuaida.latitude");
        System.clearProperty("kuaida.longitude");
    }

    private static void locate(String lat, String lng) {
        System.setProperty("kuaida.latitude", lat);
        System.setProperty("kuaida.longitude", lng);
    }

    @Test
    public void aFixInAStoredZoneOpensTheNoticeAndOneOutsideDoesNot() throws Exception {
        // Choosing Beijing and its first zone stores Beijing's zones; the home page binds the service.
        CitySelector selector = Robolectric.buildActivity(CitySelector.class).setup().get();
        final ListView cities = (ListView) selector.findViewById(R.id.lv_cities);
        // The city list has three entries once loaded.
        idleUntil(() -> cities.getAdapter().getCount() == 3);
        cities.performItemClick(null, 0, 0);
        final ListView villages = (ListView) selector.findViewById(R.id.lv_villages);
        idleUntil(() -> villages.getVisibility() == View.VISIBLE);
        villages.performItemClick(null, 0, 0);
        Robolectric.buildActivity(Main.class, shadowOf(selector).getNextStartedActivity()).setup();
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run a started service, so the test builds it from this intent.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(LocationMoveService.class.getName(), bound.getComponent().getClassName());

        // Ten seconds after it starts, the service takes a fix just east of 中关村小区, in no zone.
        locate("39.985", "116.33");
        LocationMoveService service = Robolectric.buildService(LocationMoveService.class, bound).create().get();
        // The stored fix shows the service handled the first report.
        idleUntil(() -> app.getSharedPreferences("mylocation", Context.MODE_PRIVATE).contains("latitude"));
        assertEquals("116.33", app.getSharedPreferences("mylocation", Context.MODE_PRIVATE).getString("longitude", ""));
        // A fix in no zone starts no notice.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next fix falls in 中关村小区, the second stored zone.
        locate("39.984", "116.315");
        service.mLocationClient.requestLocation();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(NotifyVillageChangedAct.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Polygons are comma-separated coordinate pairs, closed by repeating the first point.
     */
    private static boolean inside(String polys, double lng, double lat) {
        Map<String, String> point = new HashMap<String, String>();
        point.put("longitude", lng + "");
        point.put("latitude", lat + "");
        VerificationLocation vl = new VerificationLocation();
        return vl.isPointInPolygon(point, vl.getPointsMap(polys));
    }

    @Test
    public void polygonEdgesAndVertices() {
        // Closed polygons as the zone list gives them.
        String west = "0,0,10,0,10,10,0,10,0,0";
        String east = "10,0,20,0,20,10,10,10,10,0";
        String triangle = "0,0,10,0,5,10,0,0";
        assertTrue(inside(west, 5, 5));
        // West of the zone on its latitude: the closing edge is crossed too.
        assertFalse(inside(west, -5, 5));
        // A point on the border of two side-by-side zones is in one of them.
        assertTrue(inside(west, 10, 5));
        // The shared border x = 10 counts for one zone only, never both.
        assertFalse(inside(east, 10, 5));
        // Corners, points on a horizontal edge and points level with an apex are outside.
        assertFalse(inside(west, 10, 10));
        assertFalse(inside(west, 5, 0));
        // Level with the apex (5,10) of the triangle.
        assertFalse(inside(triangle, 2, 10));
        assertTrue(inside(triangle, 5, 5));
    }
}
