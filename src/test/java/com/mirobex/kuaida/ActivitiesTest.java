/*
 * Robolectric tests of Main's activities tab and what it opens: the zone banner, the
 * cheapest-goods shop, the paged activities list with its detail page, and the new shops list.
 * Each test logs in through AppTest, stores a zone id, builds Main, taps the tab and runs the main
 * looper until the answers are shown. Zone 101 has full data, 103 has none, and 202 has neither a
 * banner nor a cheapest shop. Helpers open tapped screens from the started intent and read rows
 * without the list's header and footer.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.activity.activites.ActivitesDetail;
import com.mirobex.kuaida.activity.activites.ActivitiesList;
import com.mirobex.kuaida.activity.activites.NewShopList;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.bean.ActivityDetailBean;
import com.mirobex.kuaida.bean.NewShopItemBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends AppTest {

    /** Main's activities tab, loaded from the server, for the logged-in user living in zone zid. */
    private static Main activitiesTab(String zid) throws Exception {
        loggedIn();
        // This must follow loggedIn, which stores zid 101; writing after it lets the parameter
        // win.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("zid", zid).commit();
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.mainActivitiesLayout).performClick();
        // Returns only after the banner view exists and has an image address, so a zone whose
        // answer sets none would time out here.
        idleUntil(() -> main.findViewById(R.id.iv_zbanner) != null
                && ((NetworkImageView) main.findViewById(R.id.iv_zbanner)).getImageURL() != null);
        return main;
    }

    /** The activity that a tap on the tab's view opens. */
    private static <T extends Activity> T open(Main main, int view, Class<T> cls) {
        main.findViewById(view).performClick();
        // Takes the oldest start request not yet read, so an unread earlier one would be returned
        // and fail the class check.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the same intent so the extras the tab put there reach the opened screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Adapter rows(ListView list) {
        // The list wraps its rows with header and footer rows; the inner adapter holds data rows
        // only, so counts and getItem here skip both.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            Object o = rows(list).getItem(i);
            // Every row must be one of the two bean types; any other would throw a
            // ClassCastException.
            out.add(o instanceof ActivityDetailBean ? ((ActivityDetailBean) o).getName() : ((NewShopItemBean) o).getName());
        }
        return out;
    }

    /** Taps the XListView's header row (refresh) or footer row (more). */
    private static void tap(ListView list, int position) {
        // Positions here are of the outer adapter, so 0 is the header and getCount() - 1 the
        // footer.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void theTabShowsTheZonesBannerAndOpensItsThreeEntries() throws Exception {
        Main main = activitiesTab("101");
        assertTrue(((NetworkImageView) main.findViewById(R.id.iv_zbanner)).getImageURL().endsWith("_zbanner101_1.jpg"));

        // The zone's cheapest goods (water at 2) are sold by 好邻居便利店.
        main.findViewById(R.id.iv_lowest).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), shop.getComponent().getClassName());
        assertEquals("1003", shop.getStringExtra("mid"));
        assertEquals("好邻居便利店", shop.getStringExtra("name"));

        open(main, R.id.ll_activity, ActivitiesList.class);
        open(main, R.id.iv_newshop, NewShopList.class);
    }

    @Test
    public void activitiesComeByPagesOfEightAndARowOpensItsDetail() throws Exception {
        ActivitiesList acts = open(activitiesTab("101"), R.id.ll_activity, ActivitiesList.class);
        final ListView list = (ListView) acts.findViewById(R.id.lv_myorderlist);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("[夏日亲子游园会, 社区义诊, 旧物交换集市, 太极拳晨练班, 垃圾分类宣传日, 端午包粽子, 儿童绘画比赛, 周末露天电影]",
                names(list).toString());

        tap(list, list.getAdapter().getCount() - 1);
        // Eight rows of page one plus two of page two make ten, the zone's whole list.
        idleUntil(() -> rows(list).getCount() == 10);
        assertEquals("[羽毛球友谊赛, 消防安全讲座]", names(list).subList(8, 10).toString());
        // Past the last page nothing is added and the list stays.
        tap(list, list.getAdapter().getCount() - 1);
        // The row count does not change here, so the wait is on the loading dialog closing
        // instead.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, rows(list).getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The header row starts again from page 1.
        tap(list, 0);
        // Refreshing replaces the ten rows with page one's eight rather than adding them.
        idleUntil(() -> rows(list).getCount() == 8);

        // Position 1 is the first data row because the header takes position 0; that row is the
        // activity with id 1.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(acts).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        final ActivitesDetail detail = Robolectric.buildActivity(ActivitesDetail.class, intent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.tv_actname);
        // The detail loads after the screen is built, so wait for the name to be filled.
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("夏日亲子游园会", name.getText().toString());
        assertEquals("地点：望京花园中心广场", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("游戏、手工和小吃摊位，欢迎带孩子一起参加。",
                ((TextView) detail.findViewById(R.id.tv_introduction)).getText().toString());
        // Day and hour digits are left open, so the check holds whatever the formatting yields in
        // the test's time zone.
        assertTrue(((TextView) detail.findViewById(R.id.tv_activity_time)).getText().toString()
                .matches("时间：2024-07-0\\d \\d\\d:00 至 2024-07-0\\d \\d\\d:00"));
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.vp_activity)).getAdapter().getCount());
    }

    @Test
    public void newShopsComeNewestFirstWithTheirStars() throws Exception {
        NewShopList shops = open(activitiesTab("101"), R.id.iv_newshop, NewShopList.class);
        final ListView list = (ListView) shops.findViewById(R.id.lv_newshops);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("[阳光家政, 物美便利店, 7号便利店, 好邻居便利店, 望京菜市场, 老北京饺子馆, 望京川菜馆]", names(list).toString());

        // Ratings 5, 4.5, 3.5 and 4 light 5, 4, 3 and 4 stars.
        List<Integer> stars = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            LinearLayout row = (LinearLayout) rows(list).getView(i, null, list).findViewById(R.id.ll_star);
            int lit = 0;
            // Child 0 is not counted; each later child whose drawable came from star1 adds one, so
            // 4.5 and 3.5 give 4 and 3.
            for (int j = 1; j < row.getChildCount(); j++) {
                lit += shadowOf(((ImageView) row.getChildAt(j)).getDrawable()).getCreatedFromResId() == R.drawable.star1 ? 1 : 0;
            }
            stars.add(lit);
        }
        assertEquals("[5, 4, 3, 4]", stars.toString());

        // Position 3 less the header row is data row 2, the third shop listed.
        list.performItemClick(null, 3, 3);
        Intent shop = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), shop.getComponent().getClassName());
        assertEquals("1004", shop.getStringExtra("mid"));
        assertEquals("7号便利店", shop.getStringExtra("name"));
    }

    @Test
    public void aZoneWithoutBannerOrCheapestShopLeavesBothEmpty() throws Exception {
        loggedIn();
        // Builds the tab by hand because activitiesTab waits for a banner address, which zone 202
        // never gets.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("zid", "202").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.mainActivitiesLayout).performClick();
        // Done once the loading dialog has closed, since the banner stays empty.
        idleUntil(() -> main.findViewById(R.id.iv_zbanner) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((NetworkImageView) main.findViewById(R.id.iv_zbanner)).getImageURL());
        main.findViewById(R.id.iv_lowest).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aZoneWithoutActivitiesOrShopsShowsNoDataAndNoCheapestShop() throws Exception {
        Main main = activitiesTab("103");
        main.findViewById(R.id.iv_lowest).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        for (Activity list : new Activity[] { open(main, R.id.ll_activity, ActivitiesList.class),
                open(main, R.id.iv_newshop, NewShopList.class) }) {
            final View noData = list.findViewById(R.id.ll_nodata);
            // Both screens must show their no-data view; a screen that never does makes idleUntil
            // fail after fifteen seconds.
            idleUntil(() -> noData.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aRecycledActivityRowShowsNoEndDateOfAnother() throws Exception {
        // 中关村晨跑团 has no end, 中关村读书会 one.
        ActivitiesList acts = open(activitiesTab("102"), R.id.ll_activity, ActivitiesList.class);
        final ListView list = (ListView) acts.findViewById(R.id.lv_myorderlist);
        idleUntil(() -> list.getAdapter() != null);
        // Binds row 1 into the view first built for row 0 and requires it to match a fresh row 1,
        // so anything one row hides or changes must be set again for the other.
        sameAsNew(rows(list), list, 0, 1);
    }
}
