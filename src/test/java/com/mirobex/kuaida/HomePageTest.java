/*
 * Robolectric tests for the home tab of Main, the search screen and the per-trade shop lists
 * (ConvenientList), run for a logged-in user in zone 101 unless a test changes it. home() waits
 * until the shop list has an adapter, and names() turns any of these adapters into a list of
 * titles so whole screens can be compared as strings. The tests check trade pages and which trades
 * are enabled, recommendations, shops under their trade headers, the extras passed when a shop or
 * goods item is opened, and ordering by distance from a stored location. Two tests rebind recycled
 * rows. One of them fixes the local time at 06:xx so that opening hours are deterministic.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.activity.SearchActivity;
import com.mirobex.kuaida.activity.homepage.convenient.ActivityCommodityInfo;
import com.mirobex.kuaida.activity.homepage.convenient.ConvenientList;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.homepage.merlis.LabelItem;
import com.mirobex.kuaida.adapter.ShopListAdapter;
import com.mirobex.kuaida.bean.ConvenientItemBean;
import com.mirobex.kuaida.bean.HomeRecommendBean;
import com.mirobex.kuaida.bean.SearchResultBean;
import com.mirobex.kuaida.bean.ShopItem;
import com.mirobex.kuaida.bean.TradeBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppTest {

    @Before
    public void zone101() {
        // Every test needs the stored login and zone that the home tab reads.
        loggedIn();
    }

    /** Main with its home tab loaded from the server. */
    private static Main home() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The shop list view may not exist until the home fragment is inflated, so both the view
        // and its adapter are checked.
        idleUntil(() -> main.findViewById(R.id.mlv_merchant) != null
                && ((ListView) main.findViewById(R.id.mlv_merchant)).getAdapter() != null);
        return main;
    }

    private static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // Each item type supplies its own title. Section labels get a "#" so headers can be
            // told apart from shops. Any type not listed is cast to SearchResultBean, and anything
            // else fails with a ClassCastException.
            out.add(o instanceof LabelItem ? "#" + ((LabelItem) o).getmLabel()
                    : o instanceof ConvenientItemBean ? ((ConvenientItemBean) o).getName()
                    : o instanceof TradeBean ? ((TradeBean) o).getName()
                    : o instanceof HomeRecommendBean ? ((HomeRecommendBean) o).getTitle()
                    : o instanceof ShopItem ? ((ShopItem) o).getMerchant_name()
                    : ((SearchResultBean) o).getName());
        }
        return out;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeTabShowsTheZonesTradesRecommendationsAndShops() throws Exception {
        Main main = home();
        assertEquals("望京花园", ((TextView) main.findViewById(R.id.tv_zonename)).getText().toString());

        // Trades by priority, eight a page; those the zone has shops of are enabled.
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_mygridview);
        assertEquals(2, pager.getAdapter().getCount());
        GridView page1 = (GridView) pager.getChildAt(0);
        assertEquals("[美食, 生鲜果蔬, 便利店, 家政, 洗衣, 房屋中介, 药店, 美容美发]", names(page1.getAdapter()).toString());
        // Index 3 is 家政, which has a shop in the zone; index 4, 洗衣, has none.
        assertTrue(page1.getAdapter().isEnabled(3));
        assertFalse(page1.getAdapter().isEnabled(4));

        GridView recommend = (GridView) main.findViewById(R.id.gv_recommend);
        assertEquals("[招牌水煮鱼, 饺子八五折, 新鲜蔬菜, 特价鸡蛋]", names(recommend.getAdapter()).toString());

        // The zone's shops only, under their trades.
        ListView shops = (ListView) main.findViewById(R.id.mlv_merchant);
        assertEquals("[#美食, 望京川菜馆, 老北京饺子馆, #生鲜果蔬, 望京菜市场, #便利店, 好邻居便利店, 7号便利店, 物美便利店, #家政, 阳光家政]",
                names(shops.getAdapter()).toString());
        // Drawn before any location is stored.
        View row = shops.getAdapter().getView(2, null, shops);
        assertEquals("老北京饺子馆", ((TextView) row.findViewById(R.id.tv_mername)).getText().toString());

        // The zone's services, as the readers of the "services" preferences take them.
        assertEquals("买菜", main.getSharedPreferences("services", Context.MODE_PRIVATE).getString("10", "").split(",")[0]);
        assertEquals("vegetables", PublicMethod.getInstance(main).getService("10"));

        shops.performItemClick(row, 2, 2);
        Intent shop = next(main);
        assertEquals(ShopInfo.class.getName(), shop.getComponent().getClassName());
        // The shop is opened with its id, its name and its opening and closing times as HHmm
        // strings.
        assertEquals("1002", shop.getStringExtra("mid"));
        assertEquals("老北京饺子馆", shop.getStringExtra("name"));
        assertEquals("0900", shop.getStringExtra("oTime"));
        assertEquals("2100", shop.getStringExtra("cTime"));
    }

    @Test
    public void searchFindsShopsAndGoodsOfTheZoneByKey() throws Exception {
        Main main = home();
        main.findViewById(R.id.rl_search).performClick();
        Intent intent = next(main);
        // The search screen receives the current zone id.
        assertEquals("101", intent.getStringExtra("zid"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        TextView key = (TextView) search.findViewById(R.id.search_edit);

        key.setText("饺子");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // Section titles are items of the adapter, so position 1 is the shop and position 3 is the
        // first goods item.
        assertEquals("[搜索到的商铺, 老北京饺子馆, 搜索到的商品, 猪肉白菜饺子, 三鲜饺子]", names(list.getAdapter()).toString());
        list.performItemClick(null, 1, 1);
        assertEquals("1002", next(search).getStringExtra("mid"));
        list.performItemClick(null, 3, 3);
        Intent goods = next(search);
        assertEquals(ActivityCommodityInfo.class.getName(), goods.getComponent().getClassName());
        assertEquals("4", goods.getStringExtra("id"));

        // Another zone's hot pot shop is not found from this one.
        key.setText("火锅");
        search.findViewById(R.id.search_search).performClick();
        final View none = search.findViewById(R.id.search_text_text);
        // A search with no results shows the empty-state text and leaves the adapter empty.
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        // An empty key after results leaves no stale row, whose tap would read past the list.
        key.setText("饺子");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> list.getChildCount() > 0);
        key.setText("");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> true);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aTradeCellListsThatTradesShopsNearestFirst() throws Exception {
        // What the location service stand-in stores: near the south-west corner of zone 101.
        RuntimeEnvironment.getApplication().getSharedPreferences("mylocation", Context.MODE_PRIVATE).edit()
                .putString("longitude", "116.470").putString("latitude", "39.991").commit();
        Main main = home();
        GridView page1 = (GridView) ((ViewPager) main.findViewById(R.id.vp_mygridview)).getChildAt(0);
        // Position 2 is 便利店, which is passed as trade id 3.
        page1.performItemClick(null, 2, 2);
        Intent intent = next(main);
        assertEquals("3", intent.getStringExtra("tradeId"));
        ConvenientList trade = Robolectric.buildActivity(ConvenientList.class, intent).setup().get();
        final ListView list = (ListView) trade.findViewById(R.id.lv_convenientlist);
        idleUntil(() -> list.getAdapter() != null);
        // With the stored location, 7号便利店 is nearest and 好邻居便利店 farthest.
        assertEquals("[7号便利店, 物美便利店, 好邻居便利店]", names(list.getAdapter()).toString());
        list.performItemClick(null, 0, 0);
        assertEquals("1004", next(trade).getStringExtra("mid"));

        // Restaurants are listed with their scores.
        page1.performItemClick(null, 0, 0);
        trade = Robolectric.buildActivity(ConvenientList.class, next(main)).setup().get();
        final ListView food = (ListView) trade.findViewById(R.id.lv_convenientlist);
        idleUntil(() -> food.getAdapter() != null);
        assertTrue(food.getAdapter() instanceof ShopListAdapter);
        assertEquals("[望京川菜馆, 老北京饺子馆]", names(food.getAdapter()).toString());
        food.performItemClick(null, 1, 1);
        assertEquals("1002", next(trade).getStringExtra("mid"));
    }

    @Test
    public void aRecycledShopRowShowsOnlyItsOwnShop() throws Exception {
        // 06:xx here: 陆家嘴生鲜 (4 stars, 购物, a photo) is closed, 陆家嘴家电维修 (2 stars, 刷卡, no photo) open.
        TimeZone zone = TimeZone.getDefault();
        // With h the current UTC hour, the offset is ((42 − h) % 24 − 12) hours, so local time is
        // always 06:xx. For example, at h = 10 the offset is (32 % 24) − 12 = −4 hours, giving
        // 06:xx; at h = 20 it is 22 − 12 = +10 hours, giving 06:xx the next day.
        TimeZone.setDefault(new SimpleTimeZone((int) ((42 - System.currentTimeMillis() / 3600000 % 24) % 24 - 12) * 3600000, "06"));
        try {
            // Zone 201 has one shop in each of two trades.
            RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("zid", "201").commit();
            Main main = home();
            ListView shops = (ListView) main.findViewById(R.id.mlv_merchant);
            assertEquals("[#生鲜果蔬, 陆家嘴生鲜, #家电维修, 陆家嘴家电维修]", names(shops.getAdapter()).toString());
            // Positions 1 and 3 are the two shops; the header rows are skipped.
            sameAsNew(shops.getAdapter(), shops, 1, 3);
            // The zone has shops of trades 2 and 11: 美食 (1) is off, 家电维修 (11) on.
            ViewPager pager = (ViewPager) main.findViewById(R.id.vp_mygridview);
            assertFalse(((GridView) pager.getChildAt(0)).getAdapter().isEnabled(0));
            assertTrue(((GridView) pager.getChildAt(1)).getAdapter().isEnabled(1));
        } finally {
            // The default time zone is restored even if an assertion fails, so later tests run in
            // the real zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRecycledTradeShopRowShowsOnlyItsOwnShop() throws Exception {
        // The same stored location as in the nearest-first test, so each list has the same order.
        RuntimeEnvironment.getApplication().getSharedPreferences("mylocation", Context.MODE_PRIVATE).edit()
                .putString("longitude", "116.470").putString("latitude", "39.991").commit();
        // 7号便利店's WiFi on 好邻居便利店's row; 望京川菜馆's slow speed and grey coupon on 老北京饺子馆's.
        for (String trade : new String[] { "3", "1" }) {
            ConvenientList screen = Robolectric.buildActivity(ConvenientList.class,
                    new Intent().putExtra("tradeId", trade)).setup().get();
            final ListView list = (ListView) screen.findViewById(R.id.lv_convenientlist);
            idleUntil(() -> list.getAdapter() != null);
            // The first and last row of each trade's list are compared.
            sameAsNew(list.getAdapter(), list, 0, list.getAdapter().getCount() - 1);
        }
    }
}
