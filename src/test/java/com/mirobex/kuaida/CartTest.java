/*
 * Robolectric tests for the shopping cart (ShoppingCartList), its per-service totals, line edits
 * and checkout through SubmitShoppingcart. cart() reaches the cart the way a user does, through
 * 望京菜市场's shop page, its first service and the cart icon. lines() reads every adapter row as text,
 * and row() finds a row that is currently laid out so it can be clicked. Each test logs in first
 * and stops the server afterwards, so every test sees the seed cart. The tests cover free delivery
 * at 15 yuan, deleting a line to 0, submitting an order with an address and a voucher, and a
 * second user's cart where one line's id ends another's.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.mirobex.kuaida.activity.buyfood.VegetableLists;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.shoppingcart.ResultShoppingcart;
import com.mirobex.kuaida.activity.shoppingcart.ShoppingCartList;
import com.mirobex.kuaida.activity.shoppingcart.SubmitShoppingcart;
import com.mirobex.kuaida.utils.SingleRequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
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
public class CartTest extends AppTest {

    @Before
    public void zone101() {
        // Every test needs a logged-in user, because the cart is fetched for that user.
        loggedIn();
    }

    /** Each test starts from the seed cart. */
    @After
    public void freshServer() {
        // The stopped server is cleared from the shared field so the next test does not reuse it.
        server.stop();
        server = null;
    }

    /** The loaded cart, opened from the cart icon of 望京菜市场's buying list. */
    private static ShoppingCartList cart() throws Exception {
        ShopInfo shop = shop("望京菜市场");
        ((GridView) shop.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
        VegetableLists list = Robolectric.buildActivity(VegetableLists.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.rl_shoppingcart).performClick();
        final ShoppingCartList cart = Robolectric.buildActivity(ShoppingCartList.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Rows only appear once the cart request has been answered, so the helper waits until
        // there is at least one.
        idleUntil(() -> lines(cart).size() > 0);
        return cart;
    }

    /** The cart's rows as they show: each row's texts joined by spaces. */
    private static List<String> lines(ShoppingCartList cart) {
        ListView lv = (ListView) cart.findViewById(R.id.lv_spc);
        List<String> out = new ArrayList<String>();
        // The adapter is checked on every pass, so a cart that has not loaded yet gives an empty
        // list. Each getView with a null convertView inflates a fresh row, so the text reflects
        // the adapter's data and not whatever views are on screen.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
        }
        return out;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            // Empty TextViews add nothing and others add their text plus a space, so "西红柿",
            // "4.5/斤" becomes "西红柿 4.5/斤 " and the caller's trim drops the trailing space.
            return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
        }
        String out = "";
        // Children are visited depth-first in child order. Any view that is neither a TextView nor
        // a ViewGroup adds "".
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out += texts(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /** The shown row of the cart's list whose texts start with the given text. */
    private static View row(ShoppingCartList cart, String start) throws Exception {
        final ListView lv = (ListView) cart.findViewById(R.id.lv_spc);
        // This searches the ListView's laid-out children rather than the adapter, so clicks land
        // on the views the list really shows.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).startsWith(start)) {
                return lv.getChildAt(i);
            }
        }
        // If no shown row matches, the test fails with the text it looked for.
        throw new AssertionError(start);
    }

    @Test
    public void theCartListsTheSeedUsersLinesByShopAndServiceWithTotals() throws Exception {
        ShoppingCartList cart = cart();
        // Each shop gives a shop row, then per service a service row, its lines and a total row.
        // 买菜's total is 9.0 + 3.0 + 3 fee = 15.0, while the other services have no fee.
        assertEquals("[望京菜市场, 买菜, 西红柿 4.5/斤 小计：9.0元 − 2 +, 黄瓜 3/斤 小计：3.0元 − 1 +,"
                + " 总计：15.0元 配送费3元,满15元免配送费 去结算,"
                + " 望京川菜馆, 外卖, 宫保鸡丁 32/份 小计：32.0元 − 1 +, 总计：32.0元 去结算,"
                + " 阳光家政, 家政服务, 日常保洁 80/2小时 小计：80.0元 − 1 +, 总计：80.0元 去结算]", lines(cart).toString());

        // One more tomato reaches the free delivery: 12 + 4.5 without the fee of 3.
        row(cart, "西红柿").findViewById(R.id.ll_add).performClick();
        // Index 2 is the tomato line (3 × 4.5 = 13.5) and index 4 is 买菜's total row, which no
        // longer shows the fee note.
        assertEquals("西红柿 4.5/斤 小计：13.5元 − 3 +", lines(cart).get(2));
        assertEquals("总计：16.5元 去结算", lines(cart).get(4));
    }

    @Test
    public void takingALineTo0AndConfirmingUpdatesTheServersCart() throws Exception {
        final ShoppingCartList cart = cart();
        row(cart, "西红柿").findViewById(R.id.ll_add).performClick();
        // The subtraction must wait until the add has gone through and the row shows 3.
        idleUntil(() -> texts(row(cart, "西红柿")).contains("− 3 +"));
        row(cart, "黄瓜").findViewById(R.id.ll_subtract).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Subtracting a line that stands at 1 asks for confirmation instead of going to 0.
        assertEquals("是否要删除本商品!", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the cucumber row leaves 12 of the 13 rows. In the reloaded cart 望京菜市场's group
        // is the last four rows.
        idleUntil(() -> lines(cart).size() == 12);
        assertEquals("[望京菜市场, 买菜, 西红柿 4.5/斤 小计：13.5元 − 3 +, 总计：16.5元 配送费3元,满15元免配送费 去结算]",
                lines(cart).subList(8, 12).toString());
    }

    @Test
    public void submittingTheCartStoresAnOrderAndEmptiesThoseLines() throws Exception {
        final ShoppingCartList cart = cart();
        // The total row whose text starts with "总计：15.0元" is 买菜's, so only that service is checked
        // out.
        row(cart, "总计：15.0元").findViewById(R.id.tv_submit).performClick();
        Intent intent = shadowOf(cart).getNextStartedActivity();
        assertEquals(SubmitShoppingcart.class.getName(), intent.getComponent().getClassName());
        final SubmitShoppingcart submit = Robolectric.buildActivity(SubmitShoppingcart.class, intent).setup().get();
        final ListView rows = (ListView) submit.findViewById(R.id.lv_payment_dishes);
        // Row 3 shows the voucher count only after its request is answered.
        idleUntil(() -> texts(rows.getAdapter().getView(3, null, rows)).contains("2张可用"));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.add(texts(rows.getAdapter().getView(i, null, rows)).trim());
        }
        assertEquals("[望京菜市场 共3件, 西红柿 X2斤 ￥9.00, 黄瓜 X1斤 ￥3.00, 配送费 ￥3.00 代金券 2张可用]", shown.toString());
        // 9.00 + 3.00 + 3.00 delivery = 15.00.
        assertEquals("实付 ￥15.00", ((TextView) submit.findViewById(R.id.tv_realpay)).getText().toString());

        submit.findViewById(R.id.tv_submit).performClick();
        // Submitting without an address only shows a toast.
        assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());
        submit.findViewById(R.id.ll_userinfo).performClick();
        // The started address picker is answered with result code 100 and the chosen address's
        // extras.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), 100, new Intent()
                .putExtra("address_id", "7").putExtra("name", "王先生").putExtra("phone", "13800000001")
                .putExtra("address", "望京花园3号楼502"));

        // The user's 10 yuan voucher of this shop.
        rows.performItemClick(null, 3, 3);
        final ListView vouchers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_couponList);
        // The voucher dialog's list loads asynchronously; the second row is the voucher that gets
        // picked.
        idleUntil(() -> vouchers.getChildCount() == 2);
        vouchers.performItemClick(vouchers.getChildAt(1), 1, 1);
        // 15.00 − 10 for the voucher = 5.00.
        idleUntil(() -> "实付 ￥5.00".equals(((TextView) submit.findViewById(R.id.tv_realpay)).getText().toString()));

        submit.findViewById(R.id.tv_submit).performClick();
        final Request<?>[] sent = new Request<?>[1];
        // The filter always returns false, so cancelAll cancels nothing. It is only used to walk
        // the queued requests and capture the pending neworder request.
        SingleRequestQueue.getRequestQueue(submit).cancelAll(r -> {
            if (r.getUrl().endsWith("/user/neworder")) {
                sent[0] = r;
            }
            return false;
        });
        JSONObject order = JSONObject.parseObject(new String(sent[0].getBody(), "UTF-8"));
        // The order carries the shop 1006, service 10, one comma-separated entry per cart line
        // joined by "|", the 5.00 paid, the 3.00 fee, voucher 2 and address 7.
        assertEquals("1006 10 14,2,10|15,1,10 5.00 3.00 2 7", order.getString("mid") + " " + order.getString("service_id")
                + " " + order.getString("content") + " " + order.getString("money") + " " + order.getString("express_money")
                + " " + order.getString("coupon_id") + " " + order.getString("address_id"));
        // The activity finishes once the order is answered, and then ResultShoppingcart must have
        // been started.
        idleUntil(submit::isFinishing);
        assertEquals(ResultShoppingcart.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());

        // Back in the cart, that shop's lines are gone and the others stay.
        final ShoppingCartList again = Robolectric.buildActivity(ShoppingCartList.class).setup().get();
        // 8 rows are the 13 seed rows minus 望京菜市场's five.
        idleUntil(() -> lines(again).size() == 8);
        assertEquals("望京川菜馆", lines(again).get(0));
    }

    @Test
    public void eachServiceCountsAloneAndADeleteKeepsALineWhoseIdEndsAnothers() throws Exception {
        // 13900000002's cart: 青菜 (23) x3, 韭菜 (123) x3, 土豆 x1 of 买菜 and 酱油 x2 of 超市购物.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("id", "2").putString("token", "tk13900000002").commit();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<ShoppingCartList> controller = Robolectric.buildActivity(ShoppingCartList.class).setup();
        final ShoppingCartList cart = controller.get();
        final ListView lv = (ListView) cart.findViewById(R.id.lv_spc);
        idleUntil(() -> lv.getChildCount() > 0);

        // Back on the screen, a scroll before the cart's answer finds no stale rows.
        RequestQueue queue = SingleRequestQueue.getRequestQueue(cart);
        // With the queue stopped, the resume's requests cannot be answered, so the scroll runs
        // against the rows already shown. Starting the queue again then lets the cart's answer
        // arrive.
        queue.stop();
        controller.pause().resume();
        lv.scrollListBy(300);
        queue.start();
        // 9 rows: the shop row, then 买菜's service row, three lines and total, then 超市购物's service
        // row, line and total.
        idleUntil(() -> lines(cart).size() == 9);

        // 超市购物's settlement counts its own 2 bottles only.
        lv.getAdapter().getView(8, null, lv).findViewById(R.id.tv_submit).performClick();
        // Row 8 is 超市购物's total row, so nums must be its 2 and not 9 for the whole cart (3 + 3 + 1
        // + 2).
        assertEquals(2, shadowOf(cart).getNextStartedActivity().getIntExtra("nums", 0));

        // Removing 土豆 keeps 青菜 (23) though 韭菜 (123) ends with its id.
        row(cart, "土豆").findViewById(R.id.ll_subtract).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the reloaded cart shows fewer than the 9 rows it had.
        idleUntil(() -> lines(cart).size() > 0 && lines(cart).size() < 9);
        assertEquals("[韭菜 4/斤 小计：12.0元 − 3 +, 青菜 3/斤 小计：9.0元 − 3 +]", lines(cart).subList(5, 7).toString());
    }
}
