/*
 * Exercises the shop detail screen ShopInfo for the logged-in user: its header, service grid,
 * goods grid, coupon and voucher lists, evaluations and phone call, and the screens that its
 * services and its search open. The @Before method logs in before every test, and shops are
 * reached with the inherited shop(name) helper or with loaded for an intent another screen
 * produced. Service grid items are comma-separated strings whose first field is the label, and
 * both service and names depend on that. One test switches "zid" in the "userinfo" preferences to
 * 102 so that the agency's houses come from that zone.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mirobex.kuaida.activity.SearchGoodActivity;
import com.mirobex.kuaida.activity.buyfood.VegetableLists;
import com.mirobex.kuaida.activity.homepage.OrderOnline;
import com.mirobex.kuaida.activity.homepage.convenient.ActivityCommodityInfo;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.house.OrderSeeHouse;
import com.mirobex.kuaida.bean.GoodsBean;
import com.mirobex.kuaida.bean.SearchResultBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest extends AppTest {

    @Before
    public void zone101() {
        loggedIn();
    }

    /**
     * A bound service grid adapter is treated as the sign that the page has loaded before anything
     * is read.
     */
    private static ShopInfo loaded(Intent intent) throws Exception {
        final ShopInfo shop = Robolectric.buildActivity(ShopInfo.class, intent).setup().get();
        idleUntil(() -> ((GridView) shop.findViewById(R.id.gv_service)).getAdapter() != null);
        return shop;
    }

    private static String text(Object parent, int id) {
        // Accepts either a row View or an Activity and looks up the id in it. Any other object
        // fails the Activity cast, and a missing id fails on the null view.
        return ((TextView) (parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id))).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Inflates a fresh row with no convertView. Position 0 is the first entry, with no header
        // offset.
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the service of that label. */
    private static Intent service(ShopInfo shop, String label) {
        GridView services = (GridView) shop.findViewById(R.id.gv_service);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            // Matching label + "," stops a label that is only the start of a longer label from
            // matching. For example, "外卖" matches "外卖,..." but not an item whose first field
            // merely begins with "外卖".
            if (((String) services.getAdapter().getItem(i)).startsWith(label + ",")) {
                // The loop does not stop at a match, so every matching item is clicked. The
                // returned intent is the next started activity; for the viewing service, which
                // opens a dialog instead, the result is not used.
                services.performItemClick(null, i, i);
            }
        }
        return shadowOf(shop).getNextStartedActivity();
    }

    private static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // A String gives its first comma field, a GoodsBean or a SearchResultBean gives its
            // name. Any other item type fails the last cast.
            out.add(o instanceof String ? ((String) o).split(",")[0]
                    : o instanceof GoodsBean ? ((GoodsBean) o).getName() : ((SearchResultBean) o).getName());
        }
        return out;
    }

    @Test
    public void aShopOfTheHomeListShowsItsServicesGoodsCouponsAndEvaluations() throws Exception {
        ShopInfo shop = shop("望京川菜馆");
        assertEquals("望京川菜馆", text(shop, R.id.tv_title));
        assertEquals("望京街10号底商", text(shop, R.id.tv_address));
        assertEquals(2, ((android.support.v4.view.ViewPager) shop.findViewById(R.id.vp_shopimg)).getAdapter().getCount());
        // The labels must appear in exactly this order, each taken from the first comma field of
        // its grid item.
        assertEquals("[外卖, 订座, 停车场, 免费WiFi]",
                names(((GridView) shop.findViewById(R.id.gv_service)).getAdapter()).toString());
        assertEquals("[水煮鱼, 宫保鸡丁]", names(((GridView) shop.findViewById(R.id.gv_goods)).getAdapter()).toString());

        // Discount coupons and cash vouchers sit in separate lists with different row layouts,
        // which is why their text ids differ (tv_dishname and tv_dishname3).
        View coupon = row(shop, R.id.lv_mydiscount, 0);
        assertEquals("川菜馆八八折券", text(coupon, R.id.tv_dishname));
        assertEquals("8.8折", text(coupon, R.id.tv_numDiscount));
        View voucher = row(shop, R.id.lv_myvoucher, 0);
        assertEquals("川菜馆50元代金券", text(voucher, R.id.tv_dishname3));
        // The voucher's name gives 50 while tv_price1 shows 45, so this row's price field differs
        // from the amount in the name.
        assertEquals("￥45", text(voucher, R.id.tv_price1));

        // An evaluation without photos still shows its writer's avatar.
        assertEquals(2, ((ListView) shop.findViewById(R.id.lv_comment)).getAdapter().getCount());
        // Position 1 is the second evaluation, the one without photos. Its avatar drawable is
        // waited for rather than asserted at once.
        View evaluation = row(shop, R.id.lv_comment, 1);
        assertEquals("味道不错，就是有点辣。", text(evaluation, R.id.tv_contents));
        final ImageView avatar = (ImageView) evaluation.findViewById(R.id.iv_icon);
        idleUntil(() -> avatar.getDrawable() != null);

        // The phone row asks, then calls the shop.
        shop.findViewById(R.id.ll_tel).performClick();
        // The same confirm-then-call flow applies here: the dialog's tv_queryphone entry starts
        // ACTION_CALL.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queryphone).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-64701001", call.getDataString());
    }

    @Test
    public void aRecommendedGoodsWithoutImageShowsNoOtherGoodsPicture() throws Exception {
        GridView goods = (GridView) shop("望京菜市场").findViewById(R.id.gv_goods);
        // Position 2 is the goods item without an image; in this grid's layout its name sits in
        // tv_address. Positions 0 and 2 are then handed to the inherited sameAsNew.
        assertEquals("香菜", text(goods.getAdapter().getView(2, null, goods), R.id.tv_address));
        sameAsNew(goods.getAdapter(), goods, 0, 2);
    }

    @Test
    public void eachKindOfServiceOpensItsScreen() throws Exception {
        ShopInfo shop = shop("望京川菜馆");
        // Takeaway opens VegetableLists with a JSON string extra "data", parsed here with
        // fastjson. It must carry service 2, mid 1001, order_money 30 and an empty
        // special_service.
        Intent buy = service(shop, "外卖");
        assertEquals(VegetableLists.class.getName(), buy.getComponent().getClassName());
        JSONObject data = JSONObject.parseObject(buy.getStringExtra("data"));
        assertEquals("2", data.getString("service"));
        assertEquals("1001", data.getString("mid"));
        assertEquals("30", data.getString("order_money"));
        assertEquals("", data.getString("special_service"));

        // Table booking opens OrderOnline with plain string extras. For analyBusinessTime only its
        // presence is checked, not its value.
        Intent table = service(shop, "订座");
        assertEquals(OrderOnline.class.getName(), table.getComponent().getClassName());
        assertEquals("望京川菜馆", table.getStringExtra("shopname"));
        assertEquals("1000", table.getStringExtra("oTime"));
        assertTrue(table.hasExtra("analyBusinessTime"));

        // A housekeeping shop's service opens OrderSeeHouse directly with the service's sId, name
        // and sku.
        Intent home = service(shop("阳光家政"), "家政服务");
        assertEquals(OrderSeeHouse.class.getName(), home.getComponent().getClassName());
        assertEquals("7", home.getStringExtra("sId"));
        assertEquals("日常保洁", home.getStringExtra("name"));
        assertEquals("2小时", home.getStringExtra("sku"));

        // The shop page of the buying list goes back to it rather than opening another.
        VegetableLists list = Robolectric.buildActivity(VegetableLists.class, buy).setup().get();
        // tv_shopdetail on the list starts ShopInfo again. After takeaway is chosen on that page,
        // isFinishing on it is the observable result.
        list.findViewById(R.id.tv_shopdetail).performClick();
        ShopInfo back = loaded(shadowOf(list).getNextStartedActivity());
        service(back, "外卖");
        assertTrue(back.isFinishing());

        // Houses of an agency in zone 102, each with its address; one is booked for a viewing.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("zid", "102").commit();
        // The agency is opened after zid was changed, so its house list belongs to zone 102.
        ShopInfo agency = shop("安家房屋中介");
        service(agency, "看房");
        // The viewing service opens an AlertDialog whose ListView holds the houses; position 1 is
        // the second house.
        ListView houses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View house = houses.getAdapter().getView(1, null, houses);
        assertEquals("中关村小区8号楼1单元602", text(house, R.id.tv_address));
        assertEquals("4800/月", text(house, R.id.tv_price));
        // Clicking a house starts OrderSeeHouse from the agency activity. The extras carry the
        // house's sId and name, the shop name, the price without the "/月" suffix and oTime "0900".
        houses.performItemClick(house, 1, 1);
        Intent viewing = shadowOf(agency).getNextStartedActivity();
        assertEquals(OrderSeeHouse.class.getName(), viewing.getComponent().getClassName());
        assertEquals("8", viewing.getStringExtra("sId"));
        assertEquals("一室一厅", viewing.getStringExtra("name"));
        assertEquals("安家房屋中介", viewing.getStringExtra("shopname"));
        assertEquals("4800", viewing.getStringExtra("price"));
        assertEquals("0900", viewing.getStringExtra("oTime"));
    }

    @Test
    public void aDiscountCouponIsClaimedOnceOnly() throws Exception {
        ShopInfo shop = shop("望京川菜馆");
        View coupon = row(shop, R.id.lv_mydiscount, 0);
        // The first tap on tv_down claims the coupon, and the second tap on the same row must be
        // refused. The toasts are the only signal, so each wait matches the exact message.
        coupon.findViewById(R.id.tv_down).performClick();
        idleUntil(() -> "下载成功，可在我的优惠券里查看！".equals(ShadowToast.getTextOfLatestToast()));
        coupon.findViewById(R.id.tv_down).performClick();
        idleUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchInTheShopFindsItsGoods() throws Exception {
        ShopInfo shop = shop("望京川菜馆");
        shop.findViewById(R.id.tv_search).performClick();
        // The search button passes the shop's mid and service_id on to SearchGoodActivity.
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("1001", intent.getStringExtra("mid"));
        assertEquals("2", intent.getStringExtra("service_id"));
        SearchGoodActivity search = Robolectric.buildActivity(SearchGoodActivity.class, intent).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        TextView key = (TextView) search.findViewById(R.id.search_edit);

        // This shop's goods only, not the 矿泉水 of the zone's shops.
        key.setText("水");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // The list's first entry is a fixed heading, so the goods found start at position 1.
        assertEquals("[搜索到的商品, 水煮鱼]", names(list.getAdapter()).toString());
        // Position 1 is the first result below the heading. Its click must start
        // ActivityCommodityInfo with the goods id and the shop's mid and name.
        list.performItemClick(null, 1, 1);
        Intent goods = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityCommodityInfo.class.getName(), goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("id"));
        assertEquals("1001", goods.getStringExtra("mid"));
        assertEquals("望京川菜馆", goods.getStringExtra("shopname"));

        // An empty key after results leaves no stale row.
        idleUntil(() -> list.getChildCount() > 0);
        key.setText("");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> true);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aRecycledEvaluationRowShowsOnlyItsOwnStarsAndPhotos() throws Exception {
        // 望京小王's five stars and five photos (four slots), then 吃货李's three stars and two photos.
        ListView list = (ListView) shop("阳光家政").findViewById(R.id.lv_comment);
        // Positions 1 and 2 are the two evaluations described above, and they are handed to the
        // inherited sameAsNew.
        sameAsNew(list.getAdapter(), list, 1, 2);
    }
}
