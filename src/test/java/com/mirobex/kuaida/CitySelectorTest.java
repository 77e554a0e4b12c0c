/*
 * Tests city and zone selection in CitySelector. It waits for the city list to load, opens the
 * third city's zones, picks the second one, and then checks the four userinfo preferences that are
 * stored and that Main is started.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirobex.kuaida.activity.CitySelector;
import com.mirobex.kuaida.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySelectorTest extends AppTest {

    @Test
    public void choosingCityAndZoneStoresThemAndOpensMain() throws Exception {
        final CitySelector activity = Robolectric.buildActivity(CitySelector.class).setup().get();
        final GridView hot = (GridView) activity.findViewById(R.id.gv_hotcity);
        final ListView cities = (ListView) activity.findViewById(R.id.lv_cities);
        // The city list fills asynchronously; the hot-city grid is read only once it has loaded.
        idleUntil(() -> cities.getAdapter().getCount() == 3);
        assertEquals(2, hot.getAdapter().getCount());
        View first = hot.getAdapter().getView(0, null, hot);
        assertEquals("北京", ((TextView) first.findViewById(R.id.tv_cityname)).getText().toString());

        // Position 2 is the third city. Its zones load and the zone list becomes visible.
        cities.performItemClick(null, 2, 2);
        final ListView villages = (ListView) activity.findViewById(R.id.lv_villages);
        idleUntil(() -> villages.getVisibility() == View.VISIBLE);
        assertEquals(2, villages.getAdapter().getCount());

        // Picking zone position 1 stores city 3's entry URL and the file URL along with zone 302.
        villages.performItemClick(null, 1, 1);
        SharedPreferences sp = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        assertEquals("3", sp.getString("city_id", ""));
        assertEquals("http://sz.kuaida.example", sp.getString("entry", ""));
        assertEquals("302", sp.getString("zid", ""));
        assertEquals("http://img.kuaida.example/", sp.getString("file_url", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }
}
