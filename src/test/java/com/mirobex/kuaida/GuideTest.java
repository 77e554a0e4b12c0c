/*
 * Tests the four-page guide (Guide): leaveGuide pages to the last page, taps its button and
 * returns the intent that was started. Without extras the guide goes on to CitySelector; a
 * "target" extra of "1" sends it to Main.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mirobex.kuaida.activity.CitySelector;
import com.mirobex.kuaida.activity.Guide;
import com.mirobex.kuaida.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

    /** Pages to the last of the four guide pages and taps its button; returns what it started. */
    private Intent leaveGuide(Intent start) {
        Guide guide = Robolectric.buildActivity(Guide.class, start).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Page index 3 is the last of the four.
        pager.setCurrentItem(3);
        // Idling the main looper lets the page change settle before the button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        guide.findViewById(R.id.tv_experience).performClick();
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void lastPageOpensCitySelectionWithoutTarget() {
        Intent next = leaveGuide(new Intent());
        assertEquals(CitySelector.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lastPageOpensMainWithTargetOne() {
        Intent next = leaveGuide(new Intent().putExtra("target", "1"));
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }
}
