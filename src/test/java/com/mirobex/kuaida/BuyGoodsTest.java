/*
 * Drives buying goods under Robolectric as a signed-in user. A shop's goods service opens
 * VegetableLists, where categories load their goods in pages and plus and minus buttons change
 * counts and totals. SubmitPaymentDetail turns those goods into an order with freight, address and
 * voucher, and ActivityCommodityInfo shows one item with its comments. Rows are built straight
 * from adapters, results are handed back with receiveResult, and background answers are awaited
 * with idleUntil. Some tests stop and start the shared Volley queue from SingleRequestQueue, or
 * read its pending requests through a cancelAll filter that cancels nothing.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mirobex.kuaida.activity.SearchGoodActivity;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.activity.buyfood.VegetableLists;
import com.mirobex.kuaida.activity.homepage.SubmitPaymentDetail;
import com.mirobex.kuaida.activity.homepage.convenient.ActivityCommodityInfo;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.bean.OrderDishNewTypeBean;
import com.mirobex.kuaida.utils.SingleRequestQueue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyGoodsTest extends AppTest {

    /**
     * Runs before each test; the voucher and quota checks below depend on this user's earlier
     * purchases.
     */
    @Before
    public void zone101() {
        loggedIn();
    }

    /** The buying list the shop's goods service opens, its first category's goods loaded. */
    private static ActivityController<VegetableLists> buy(String name) throws Exception {
        // Service position 0 on these shops' pages starts the goods list; the controller is
        // returned so tests can pause, resume or destroy the screen.
        ShopInfo shop = shop(name);
        GridView services = (GridView) shop.findViewById(R.id.gv_service);
        services.performItemClick(null, 0, 0);
        final ActivityController<VegetableLists> controller = Robolectric.buildActivity(VegetableLists.class,
                shadowOf(shop).getNextStartedActivity()).setup();
        // Waits for the first category's first page, so callers never see an empty list.
        idleUntil(() -> goods(controller.get()).getCount() > 0);
        return controller;
    }

    private static Adapter goods(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_goods);
        // Before the list has an adapter, an empty HeaderViewListAdapter is returned so getCount
        // is 0 and polling continues; once set, the wrapped adapter is unwrapped so counts and
        // positions cover goods only, without the footer.
        return lv.getAdapter() == null ? new HeaderViewListAdapter(null, null, null)
                : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** The row of the goods of that name. */
    private static View row(Activity list, String name) {
        Adapter goods = goods(list);
        for (int i = 0; i < goods.getCount(); i++) {
            // Matches on the GoodsItemBean name and builds a fresh row; if no loaded item has that
            // name, it fails with the name.
            if (((GoodsItemBean) goods.getItem(i)).getName().equals(name)) {
                return goods.getView(i, null, (ListView) list.findViewById(R.id.lv_goods));
            }
        }
        throw new AssertionError(name);
    }

    private static String text(Object parent, int id) {
        // The parent may be a row View or an Activity; the view at id must be a TextView.
        return ((TextView) (parent instanceof View ? ((View) parent).findViewById(id)
                : ((Activity) parent).findViewById(id))).getText().toString();
    }

    @Test
    public void aCategorysGoodsComeByPagesAndPlusAndMinusCountAndTotal() throws Exception {
        VegetableLists list = buy("望京菜市场").get();
        Adapter types = ((ListView) list.findViewById(R.id.lv_ordertype)).getAdapter();
        assertEquals("蔬菜", ((OrderDishNewTypeBean) types.getItem(0)).getName());
        assertEquals("肉类", ((OrderDishNewTypeBean) types.getItem(1)).getName());
        // The first page holds 10 goods; the last row of the outer adapter is the footer, and its
        // click loads one more, 11 in all.
        assertEquals(10, goods(list).getCount());
        ListView lv = (ListView) list.findViewById(R.id.lv_goods);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        idleUntil(() -> goods(list).getCount() == 11);

        View tomato = row(list, "西红柿");
        tomato.findViewById(R.id.ll_add).performClick();
        tomato.findViewById(R.id.ll_add).performClick();
        tomato.findViewById(R.id.ll_reduce).performClick();
        // Plus, plus, minus leaves 1; the row view shows the count after clicks on its own
        // buttons.
        assertEquals("1", text(tomato, R.id.tv_goodsnum));
        assertEquals("1", text(list, R.id.tv_totlenum));
        assertEquals("￥4.50", text(list, R.id.tv_totleprice));
        // One tomato at 4.50 is below the shop's 15 minimum, so the 3 freight line is shown and
        // visible.
        assertEquals("+￥3运费", text(list, R.id.tv_expressmoney));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_expressmoney).getVisibility());
    }

    @Test
    public void aSpecialOffersQuotaRefusesOneMore() throws Exception {
        // 物美便利店's eggs: 9.9 instead of 12, 2 a user, of which user 1 bought 1 before.
        VegetableLists list = buy("物美便利店").get();
        assertEquals("特价", text(list, R.id.tv_goodstype));
        View eggs = row(list, "鸡蛋");
        eggs.findViewById(R.id.ll_add).performClick();
        eggs.findViewById(R.id.ll_add).performClick();
        // The user bought 1 before and the limit is 2, so only 1 more is allowed; the second plus
        // is refused with a toast and the count stays 1.
        assertEquals("限购2件", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(eggs, R.id.tv_goodsnum));
        assertEquals("1", text(list, R.id.tv_totlenum));
        // The total is the special price 9.90 rather than 12, written here without a currency
        // sign.
        assertEquals("9.90", text(list, R.id.tv_totleprice));
    }

    @Test
    public void aRecycledRowOfGoodsWithoutImageShowsNoOtherPicture() throws Exception {
        VegetableLists list = buy("望京川菜馆").get();
        ListView lv = (ListView) list.findViewById(R.id.lv_goods);
        // Position 3 must hold this dish before sameAsNew is run on positions 1 and 3.
        assertEquals("米饭", text(goods(list).getView(3, null, lv), R.id.tv_goodsname));
        sameAsNew(goods(list), lv, 1, 3);
    }

    @Test
    public void theVoucherListStartsNoRequestQueueOfItsOwn() throws Exception {
        VegetableLists list = buy("望京菜市场").get();
        row(list, "西红柿").findViewById(R.id.ll_add).performClick();
        list.findViewById(R.id.tv_submit).performClick();
        final SubmitPaymentDetail pay = Robolectric.buildActivity(SubmitPaymentDetail.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(() -> "2张可用".equals(text(pay, R.id.tv_nocoupon)));
        // Counts live Volley NetworkDispatcher threads before the voucher dialog opens; the count
        // after its list loads must be the same.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        pay.findViewById(R.id.ll_usecoupon).performClick();
        final ListView vouchers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_couponList);
        // Two vouchers are offered for this order, matching the count label.
        idleUntil(() -> vouchers.getChildCount() == 2);
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void aGoodsItemsDetailShowsItsCommentsAndCountsIntoTheOrder() throws Exception {
        ActivityController<VegetableLists> controller = buy("望京菜市场");
        VegetableLists list = controller.get();
        ListView lv = (ListView) list.findViewById(R.id.lv_goods);
        lv.performItemClick(null, 1, 1);
        final ActivityCommodityInfo info = Robolectric.buildActivity(ActivityCommodityInfo.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The details arrive in the background, and the name stays empty until they do.
        idleUntil(() -> text(info, R.id.tv_dish_name).length() > 0);
        assertEquals("西红柿", text(info, R.id.tv_dish_name));
        assertEquals("￥4.5/斤", text(info, R.id.tv_dish_price));
        ListView comments = (ListView) info.findViewById(R.id.lv_comment);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("西红柿很新鲜，沙沙的。", text(comments.getAdapter().getView(0, null, comments), R.id.tv_contents));

        // Two here are two in the list's order when it shows again.
        info.findViewById(R.id.ll_add).performClick();
        info.findViewById(R.id.ll_add).performClick();
        // On resume the list picks up the count set in the detail screen: 2 at 4.50 each gives
        // ￥9.00.
        controller.pause().resume();
        assertEquals("2", text(row(list, "西红柿"), R.id.tv_goodsnum));
        assertEquals("2", text(list, R.id.tv_totlenum));
        assertEquals("￥9.00", text(list, R.id.tv_totleprice));

        // The shop's search hands the service as a number.
        ShopInfo shop = shop("望京菜市场");
        shop.findViewById(R.id.tv_search).performClick();
        SearchGoodActivity search = Robolectric.buildActivity(SearchGoodActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        final ListView found = (ListView) search.findViewById(R.id.search_list);
        ((TextView) search.findViewById(R.id.search_edit)).setText("西红柿");
        search.findViewById(R.id.search_search).performClick();
        idleUntil(() -> found.getAdapter().getCount() > 0);
        // Position 1 of the results is clicked, and the detail it opens must still resolve to the
        // same item.
        found.performItemClick(null, 1, 1);
        final ActivityCommodityInfo searched = Robolectric.buildActivity(ActivityCommodityInfo.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        idleUntil(() -> "西红柿".equals(text(searched, R.id.tv_dish_name)));
    }

    @Test
    public void anOrderIsPostedWithItsGoodsAddressAndVoucher() throws Exception {
        VegetableLists list = buy("望京菜市场").get();
        View tomato = row(list, "西红柿");
        tomato.findViewById(R.id.ll_add).performClick();
        // Two tomatoes at 4.50 and one coriander at 3.00 give 9.00 + 3.00 = 12 of goods.
        tomato.findViewById(R.id.ll_add).performClick();
        // Coriander has neither image nor unit.
        row(list, "香菜").findViewById(R.id.ll_add).performClick();
        list.findViewById(R.id.tv_submit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitPaymentDetail.class.getName(), intent.getComponent().getClassName());
        final SubmitPaymentDetail pay = Robolectric.buildActivity(SubmitPaymentDetail.class, intent).setup().get();

        ListView lines = (ListView) pay.findViewById(R.id.lv_payment_dishes);
        assertEquals(2, lines.getAdapter().getCount());
        // A TreeSet sorts the lines, so the check does not depend on the order in which the
        // payment list shows them.
        Set<String> shown = new TreeSet<String>();
        for (int i = 0; i < 2; i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            shown.add(text(line, R.id.tv_goodsname) + " " + text(line, R.id.tv_num) + " " + text(line, R.id.tv_totleprice));
        }
        assertEquals("[西红柿 X2斤 ￥9.00, 香菜 X1 ￥3.00]", shown.toString());
        // 12 of goods is under the shop's 15, so 3 of freight.
        assertEquals("￥3.00", text(pay, R.id.tv_yunfei));
        // 12 of goods plus 3 of freight gives 15.00 to pay.
        assertEquals("￥15.00", text(pay, R.id.tv_realpay));

        // No address yet: the address manager gives one.
        pay.findViewById(R.id.tv_submit).performClick();
        // Submitting without an address is refused with a toast before any order is sent.
        assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.ll_userinfo).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivity();
        assertEquals(MyAddressManager.class.getName(), pick.getComponent().getClassName());
        // The pick is answered by hand with code 100 and the extras the payment screen reads:
        // address_id, name, phone and address.
        shadowOf(pay).receiveResult(pick, 100, new Intent().putExtra("address_id", "7").putExtra("name", "王先生")
                .putExtra("phone", "13800000001").putExtra("address", "望京花园3号楼502"));
        assertEquals("望京花园3号楼502", text(pay, R.id.tv_useraddress));

        // Of the user's two vouchers of this shop, the second (10 off) is the one chosen.
        idleUntil(() -> "2张可用".equals(text(pay, R.id.tv_nocoupon)));
        pay.findViewById(R.id.ll_usecoupon).performClick();
        final ListView vouchers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_couponList);
        idleUntil(() -> vouchers.getChildCount() == 2);
        vouchers.performItemClick(vouchers.getChildAt(0), 0, 0);
        // The first voucher takes 5 off.
        idleUntil(() -> "-￥5.00".equals(text(pay, R.id.tv_havecoupon)));
        vouchers.performItemClick(vouchers.getChildAt(1), 1, 1);
        // Picking the second voucher replaces the first rather than adding to it: 15 − 10 = 5.00,
        // and the first row's icon returns to unselected.
        idleUntil(() -> "￥5.00".equals(text(pay, R.id.tv_realpay)));
        ImageView first = (ImageView) vouchers.getChildAt(0).findViewById(R.id.iv_select);
        assertEquals(R.drawable.icon_noselect_coupon, shadowOf(first.getDrawable()).getCreatedFromResId());

        pay.findViewById(R.id.tv_submit).performClick();
        final Request<?>[] sent = new Request<?>[1];
        // The filter returns false for every request, so nothing is cancelled; it only captures
        // the /user/neworder request still in the queue so its body can be read.
        SingleRequestQueue.getRequestQueue(pay).cancelAll(r -> {
            if (r.getUrl().endsWith("/user/neworder")) {
                sent[0] = r;
            }
            return false;
        });
        JSONObject order = JSONObject.parseObject(new String(sent[0].getBody(), "UTF-8"));
        assertEquals("1006", order.getString("mid"));
        assertEquals("10", order.getString("service_id"));
        assertEquals("7", order.getString("address_id"));
        assertEquals("2", order.getString("coupon_id"));
        assertEquals("5.00", order.getString("money"));
        assertEquals("3.00", order.getString("express_money"));
        // The line for 2 tomatoes and the line for 1 coriander, each ending in service 10, may
        // appear in either order.
        assertTrue(order.getString("content").matches("(14,2,10\\|35,1,10|35,1,10\\|14,2,10)"));
        idleUntil(pay::isFinishing);
        // After the answer, the screen finishes with code 11 and starts the order list, whose
        // newest row is this shop.
        assertEquals(11, shadowOf(pay).getResultCode());
        Intent next = shadowOf(pay).getNextStartedActivity();
        final IndentList orders = Robolectric.buildActivity(IndentList.class, next).setup().get();
        final ListView rows = (ListView) orders.findViewById(R.id.lv_orderformlist);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("望京菜市场", text(rows.getAdapter().getView(0, null, rows), R.id.tv_name));
    }

    @Test
    public void aRecycledCommentRowShowsOnlyItsOwnPhotos() throws Exception {
        // 黄瓜's comments: seven photos, then five.
        VegetableLists list = buy("望京菜市场").get();
        ((ListView) list.findViewById(R.id.lv_goods)).performItemClick(null, 2, 2);
        final ActivityCommodityInfo info = Robolectric.buildActivity(ActivityCommodityInfo.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final ListView comments = (ListView) info.findViewById(R.id.lv_comment);
        // The adapter stays null until the comments arrive, hence the null check before counting.
        idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        sameAsNew(comments.getAdapter(), comments, 0, 1);
    }

    /** The buying list's requests still waiting for an answer. */
    private static int waiting(RequestQueue queue) {
        final int[] n = new int[1];
        // Counts queued requests whose URL contains merchant/ or user/specialgoods; the filter
        // returns false, so nothing is cancelled.
        queue.cancelAll(r -> {
            n[0] += r.getUrl().matches(".*/(merchant/|user/specialgoods).*") ? 1 : 0;
            return false;
        });
        return n[0];
    }

    @Test
    public void aSwitchedOrLeftServiceTakesNoLateGoods() throws Exception {
        // 望京菜市场 with its 刷卡 service first, then 买菜.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VegetableLists.class).putExtra("style", "2")
                .putExtra("data", "{\"mid\":\"1006\",\"name\":\"望京菜市场\",\"service\":\"3,10\",\"open_time\":\"0000\","
                        + "\"close_time\":\"2359\",\"express_money\":\"3\",\"order_money\":\"15\",\"special_service\":\"\"}");
        final RequestQueue queue = SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication());
        // Stopping the shared queue holds every request, so the service switch below happens
        // before any answer arrives.
        queue.stop();
        ActivityController<VegetableLists> controller = Robolectric.buildActivity(VegetableLists.class, intent).setup();
        final VegetableLists list = controller.get();
        // Switching to 买菜 before 刷卡's answer: 买菜's first page only.
        GridView services = (GridView) ((ViewPager) list.findViewById(R.id.vp_type)).getChildAt(0);
        services.performItemClick(null, 1, 1);
        queue.start();
        idleUntil(() -> waiting(queue) == 0);
        // Only the switched-to service's first page may land: 10 goods, nothing from the first
        // service and no second page.
        assertEquals(10, goods(list).getCount());

        // Leaving while the next category's goods are on their way.
        queue.stop();
        ((ListView) list.findViewById(R.id.lv_ordertype)).performItemClick(null, 1, 1);
        // The screen is destroyed while the next category's request is held; the queue then
        // drains, so an answer handled after destroy must not throw.
        controller.pause().stop().destroy();
        queue.start();
        // The test ends once no matching request remains in the queue.
        idleUntil(() -> waiting(queue) == 0);
    }
}
