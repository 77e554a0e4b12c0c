/*
 * Drives the booking screens under Robolectric as a signed-in user. It books a table through
 * OrderOnline and a viewing or home service through OrderSeeHouse, picking the time in
 * Distribution and the address in MyAddressManager. Each step builds the next activity from the
 * Intent the previous screen fired, passes results back by hand with receiveResult, and polls with
 * idleUntil for background answers. Stored orders are then read back from the server's order list
 * for a token. Outcomes therefore depend on that server's data and on the current clock.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirobex.kuaida.activity.account.AddAddress;
import com.mirobex.kuaida.activity.account.EditAddress;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.activity.homepage.Distribution;
import com.mirobex.kuaida.activity.homepage.OrderOnline;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.house.OrderSeeHouse;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a table, a viewing or a service with a chosen time and address; orders and addresses. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

    /**
     * Runs before each test, so every screen below is opened by a signed-in user rather than
     * prompting for a login.
     */
    @Before
    public void zone101() {
        loggedIn();
    }

    /** The shop page of the named shop of the home list, after a tap on its service of that label. */
    private static ShopInfo service(String shopName, String label) throws Exception {
        // The shop page is looked up by its name in the home list.
        ShopInfo shop = shop(shopName);
        GridView services = (GridView) shop.findViewById(R.id.gv_service);
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            // Service items are strings beginning with the label and a comma, so the comma stops a
            // label from matching a longer one that merely starts the same way; the loop clicks
            // each match and does not stop at the first.
            if (((String) services.getAdapter().getItem(i)).startsWith(label + ",")) {
                services.performItemClick(null, i, i);
            }
        }
        // The shop page itself is returned, not the screen it started, so callers take that
        // started activity from it with next().
        return shop;
    }

    /**
     * Takes the next activity the given one started, checks its class, and builds that class from
     * the very same Intent through create, start and resume, so the app's extras reach it
     * unchanged; if nothing was started, the null Intent throws at getComponent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Object parent, int id) {
        // Accepts either a row View or an Activity as the parent; the view found at id must be a
        // TextView or the cast throws.
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Builds the row fresh from the adapter instead of reading a laid-out child, so it works
        // before the list is measured; position must be below the adapter's count.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks the day and the noon slot at these positions in Distribution, returned to the caller. */
    private static String pickTime(Activity caller, int day, int slot) {
        // This is the request fired by a tap on the caller's date field, so callers click tv_date
        // first; the same Intent is reused below so receiveResult matches the caller's original
        // request.
        Intent request = shadowOf(caller).getNextStartedActivity();
        Distribution distribution = Robolectric.buildActivity(Distribution.class, request).setup().get();
        ((GridView) distribution.findViewById(R.id.grid)).performItemClick(null, day, day);
        ((GridView) distribution.findViewById(R.id.gv_timesone)).performItemClick(null, slot, slot);
        distribution.findViewById(R.id.btn_submit).performClick();
        // 99 is the code Distribution sets on submit and the one handed to the caller; any other
        // code fails here before a date is returned.
        assertEquals(99, shadowOf(distribution).getResultCode());
        Intent result = shadowOf(distribution).getResultIntent();
        shadowOf(caller).receiveResult(request, 99, result);
        // The date extra is what the caller then shows and stores; in the first test, day 1 and
        // slot 2 give a value ending in tomorrow's MM-dd and 11:30.
        return result.getStringExtra("date");
    }

    /** The slots Distribution offers now, noon and evening lists together. */
    private static List<String> slots(Distribution distribution) {
        // Noon entries come first and evening entries after them, each in adapter order, so
        // callers read the first and last entries as the earliest and latest slots.
        List<String> out = new ArrayList<String>();
        for (int id : new int[] { R.id.gv_timesone, R.id.gv_timestwo }) {
            Adapter a = ((GridView) distribution.findViewById(id)).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                out.add((String) a.getItem(i));
            }
        }
        return out;
    }

    /** The orders the server holds for this token, newest first. */
    private static JSONArray orders(String token) throws Exception {
        // The \A delimiter makes the Scanner return the whole body as one token, which is parsed
        // down to data.orders; an empty body makes next() throw, and try-with-resources closes the
        // stream either way.
        try (InputStream in = new URL("http://bj.kuaida.example/user/orderlist?token=" + token).openStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("orders");
        }
    }

    /**
     * Opens OrderOnline directly, skipping the shop page, with opening 1000 and closing 2200; the
     * slot test checks its offered times against these two values.
     */
    private static Intent orderOnline() {
        return new Intent(RuntimeEnvironment.getApplication(), OrderOnline.class).putExtra("mid", "1001")
                .putExtra("shopname", "望京川菜馆").putExtra("oTime", "1000").putExtra("cTime", "2200");
    }

    /**
     * Books a table from the shop page, then checks both the order-list row and the stored order,
     * which must carry exactly the time string shown on screen.
     */
    @Test
    public void aTableBookedWithAChosenTimeAppearsInTheOrderList() throws Exception {
        final OrderOnline order = next(service("望京川菜馆", "订座"), OrderOnline.class);
        assertEquals("望京川菜馆", text(order, R.id.tv_shopname));
        order.findViewById(R.id.tv_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String date = pickTime(order, 1, 2);
        // Day position 1 is tomorrow and noon slot 2 is 11:30 for this shop, so the date must end
        // with tomorrow's MM-dd and " 11:30"; the message shows the actual value on failure.
        assertTrue(date, date.endsWith(new SimpleDateFormat("MM-dd").format(tomorrow.getTime()) + " 11:30"));
        assertEquals(date, text(order, R.id.tv_date));

        order.findViewById(R.id.ll_hall).performClick();
        ((TextView) order.findViewById(R.id.et_name)).setText("张三");
        ((TextView) order.findViewById(R.id.et_phone)).setText("13800000001");
        // The submit answer arrives in the background, so the wait lasts until the next activity
        // is queued, and only then is the booking screen expected to be finishing.
        order.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertTrue(order.isFinishing());
        final IndentList list = next(order, IndentList.class);
        // The order list also loads its rows in the background.
        idleUntil(() -> ((ListView) list.findViewById(R.id.lv_orderformlist)).getAdapter().getCount() > 0);
        View row = row(list, R.id.lv_orderformlist, 0);
        assertEquals("望京川菜馆", text(row, R.id.tv_name));
        assertEquals("(订座)", text(row, R.id.tv_type));
        assertEquals("待确认", text(row, R.id.tv_state));
        assertFalse(text(row, R.id.tv_date).isEmpty());

        // Stored with the chosen time, for this user only.
        JSONObject stored = orders("tk13800000001").getJSONObject(0);
        // Index 0 is the newest order, so this is the booking just made; its user_time must equal
        // the on-screen date exactly.
        assertEquals(date, stored.getString("user_time"));
        // The content field embeds the same date between fixed parts, so any change to the chosen
        // time or its format breaks this equality.
        assertEquals("RS|0|1|1|" + date + "|M", stored.getString("content"));
        assertEquals("13800000001", stored.getString("phone"));
        // A second user's token must see no orders, so a booking is visible only to the user who
        // made it.
        assertTrue(orders("tk13900000002").isEmpty());
    }

    /**
     * Submission is refused when there is no time, when the phone number is too short, and when
     * offline; each refusal is read from the latest toast.
     */
    @Test
    public void aTableBookingNeedsATimeAPhoneAndTheNetwork() throws Exception {
        OrderOnline order = Robolectric.buildActivity(OrderOnline.class, orderOnline()).setup().get();
        ((TextView) order.findViewById(R.id.et_name)).setText("张三");
        ((TextView) order.findViewById(R.id.et_phone)).setText("13800000001");
        order.findViewById(R.id.btn_submit).performClick();
        // Both name and phone are filled in but tv_date is untouched, so the time check is the one
        // that fires here.
        assertEquals("请选择时间！", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.tv_date).performClick();
        pickTime(order, 1, 0);
        ((TextView) order.findViewById(R.id.et_phone)).setText("1380000000");
        order.findViewById(R.id.btn_submit).performClick();
        assertEquals("请正确输入您的手机号码！", ShadowToast.getTextOfLatestToast());

        // Offline: told so, and no spinner left waiting for an answer that never comes.
        ((TextView) order.findViewById(R.id.et_phone)).setText("13800000001");
        // With no active network, the connectivity check fails before the booking is sent.
        shadowOf((ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        order.findViewById(R.id.btn_submit).performClick();
        assertEquals("网络未连接，请检查网络！", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes whether no dialog was ever created or one was created and dismissed.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void distributionOffersOnlySlotsWithinOpeningHours() throws Exception {
        OrderOnline order = Robolectric.buildActivity(OrderOnline.class, orderOnline()).setup().get();
        order.findViewById(R.id.tv_date).performClick();
        Distribution distribution = Robolectric.buildActivity(Distribution.class,
                shadowOf(order).getNextStartedActivity()).setup().get();
        GridView days = (GridView) distribution.findViewById(R.id.grid);
        // Seven days are offered; position 0 is today and position 1 is tomorrow.
        assertEquals(7, days.getAdapter().getCount());
        days.performItemClick(null, 1, 1);
        List<String> later = slots(distribution);
        assertEquals("10:30", later.get(0));
        assertEquals("22:00", later.get(later.size() - 1));
        // Tomorrow is not cut by the clock, so it spans the full day: from 10:30, half an hour
        // after the 10:00 opening, to the 22:00 closing in 30-minute steps, (22:00 − 10:30) × 2 +
        // 1 = 24 slots.
        assertEquals(24, later.size());
        days.performItemClick(null, 0, 0);
        // Today can only lose slots, so every remaining one must still follow the 10:00 opening;
        // HH:mm strings of equal length compare like times.
        for (String slot : slots(distribution)) {
            assertTrue(slot, slot.compareTo("10:00") > 0);
        }

        // Before opening time, today starts at opening time, also after a look at another day
        // (a shop opening at 23:00 is still to open before 23:00 only).
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23) {
            // Opening 23:00 and closing 23:30 leave a single slot, 23:30, half an hour after
            // opening, just as 10:30 follows a 10:00 opening.
            Intent late = new Intent(RuntimeEnvironment.getApplication(), Distribution.class)
                    .putExtra("oTime", "2300").putExtra("cTime", "2330");
            distribution = Robolectric.buildActivity(Distribution.class, late).setup().get();
            assertEquals("[23:30]", slots(distribution).toString());
            days = (GridView) distribution.findViewById(R.id.grid);
            days.performItemClick(null, 2, 2);
            days.performItemClick(null, 0, 0);
            // The single slot must come back after day 2 was shown, so switching days must not
            // carry the other day's slots into today.
            assertEquals("[23:30]", slots(distribution).toString());
        }

        // After closing time (a shop closing at this hour), today offers no slot.
        Intent closed = new Intent(RuntimeEnvironment.getApplication(), Distribution.class).putExtra("oTime", "0000")
                .putExtra("cTime", new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()) + "00");
        // Closing is set to the current hour at :00, for example 14:00 when the test runs at
        // 14:25, so no slot of today remains.
        assertTrue(slots(Robolectric.buildActivity(Distribution.class, closed).setup().get()).isEmpty());
    }

    @Test
    public void aViewingBookedWithAnAddressFromTheListAppearsInTheOrderList() throws Exception {
        // commit writes zid synchronously, so the value is in place before the shop page and its
        // dialog are built.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("zid", "102").commit();
        ShopInfo agency = service("安家房屋中介", "看房");
        // The viewing service opens a dialog list instead of a screen; the item at position 1 is
        // chosen, and its title then shows on the booking screen.
        ListView houses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        houses.performItemClick(null, 1, 1);
        final OrderSeeHouse order = next(agency, OrderSeeHouse.class);
        assertEquals("一室一厅", text(order, R.id.tv_houAdd));

        // With neither a time nor an address chosen, submit shows one combined toast.
        order.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择时间或地址！", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.ll_userInfo).performClick();
        Intent request = shadowOf(order).getNextStartedActivity();
        // With needResult set, a tap on an address finishes the manager with code 100 and that
        // address in the result Intent, as checked below.
        assertTrue(request.getBooleanExtra("needResult", false));
        final MyAddressManager addresses = Robolectric.buildActivity(MyAddressManager.class, request).setup().get();
        final ListView list = (ListView) addresses.findViewById(R.id.lv_address);
        // The address list loads in the background; this user has exactly one address at this
        // point.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(100, shadowOf(addresses).getResultCode());
        // Activities built one by one are not linked, so the manager's result is handed back by
        // hand with the original request Intent.
        shadowOf(order).receiveResult(request, 100, shadowOf(addresses).getResultIntent());
        assertEquals("望京花园3号楼2单元501", text(order, R.id.tv_address));
        assertEquals("王先生", text(order, R.id.tv_name));

        order.findViewById(R.id.tv_date).performClick();
        String date = pickTime(order, 2, 1);
        order.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent started = shadowOf(order).peekNextStartedActivity();
        // The started screen gets sId 8 and an oId equal to the stored order's order_id, tying the
        // next screen to this very order.
        assertEquals("8", started.getStringExtra("sId"));
        JSONObject stored = orders("tk13800000001").getJSONObject(0);
        assertEquals(stored.getString("order_id"), started.getStringExtra("oId"));
        // Address id 1 is the one picked from the list above.
        assertEquals("1", stored.getString("address_id"));
        assertEquals(date, stored.getString("user_time"));

        // next() takes the Intent that peekNextStartedActivity only looked at.
        final IndentList orders = next(order, IndentList.class);
        idleUntil(() -> ((ListView) orders.findViewById(R.id.lv_orderformlist)).getAdapter().getCount() > 0);
        View row = row(orders, R.id.lv_orderformlist, 0);
        assertEquals("安家房屋中介", text(row, R.id.tv_name));
        assertEquals("(看房)", text(row, R.id.tv_type));
        assertEquals("待确认", text(row, R.id.tv_state));
        // A viewing is stored without money, so the row shows 0.
        assertEquals("0", text(row, R.id.tv_money));
    }

    @Test
    public void anAddressAddedOrEditedIsListedAndReturnedToTheBooking() throws Exception {
        // The home service opens the same OrderSeeHouse screen, this time under a service title.
        final OrderSeeHouse order = next(service("阳光家政", "家政服务"), OrderSeeHouse.class);
        assertEquals("预约服务", text(order, R.id.tv_headtitle));
        order.findViewById(R.id.ll_userInfo).performClick();
        Intent request = shadowOf(order).getNextStartedActivity();
        final MyAddressManager addresses = Robolectric.buildActivity(MyAddressManager.class, request).setup().get();
        final ListView list = (ListView) addresses.findViewById(R.id.lv_address);
        idleUntil(() -> list.getAdapter().getCount() == 1);

        addresses.findViewById(R.id.ll_addaddress).performClick();
        // Peeking leaves the Intent in the queue for next(), while add keeps it for the
        // receiveResult call below.
        Intent add = shadowOf(addresses).peekNextStartedActivity();
        final AddAddress adding = next(addresses, AddAddress.class);
        ((TextView) adding.findViewById(R.id.et_address_name)).setText("李女士");
        ((TextView) adding.findViewById(R.id.et_address_phone)).setText("2380000000");
        ((TextView) adding.findViewById(R.id.et_address_address)).setText("望京花园5号楼101");
        // The phone has ten digits and starts with 2, so save shows the toast and the screen stays
        // open.
        adding.findViewById(R.id.tv_address_save).performClick();
        assertEquals("请正确输入您的手机号码！", ShadowToast.getTextOfLatestToast());
        ((TextView) adding.findViewById(R.id.et_address_phone)).setText("13700000007");
        adding.findViewById(R.id.tv_address_save).performClick();
        // Saving finishes in the background; the list reloads only once RESULT_OK is handed back
        // by hand.
        idleUntil(() -> adding.isFinishing());
        shadowOf(addresses).receiveResult(add, Activity.RESULT_OK, null);
        // The new address is appended after the existing one, at position 1.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("李女士", text(row(addresses, R.id.lv_address, 1), R.id.tv_username));

        // The row's edit icon opens it filled in; the change is stored and listed.
        row(addresses, R.id.lv_address, 1).findViewById(R.id.iv_editaddress).performClick();
        idleUntil(() -> shadowOf(addresses).peekNextStartedActivity() != null);
        Intent edit = shadowOf(addresses).peekNextStartedActivity();
        final EditAddress editing = next(addresses, EditAddress.class);
        // The editor opens filled from the chosen row, so the phone saved above shows here.
        assertEquals("13700000007", text(editing, R.id.et_address_phone));
        ((TextView) editing.findViewById(R.id.et_address_address)).setText("望京花园6号楼202");
        editing.findViewById(R.id.tv_address_save).performClick();
        idleUntil(() -> editing.isFinishing());
        shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);
        // Polled because the list reloads in the background after the result is handed back.
        idleUntil(() -> "望京花园6号楼202".equals(text(row(addresses, R.id.lv_address, 1), R.id.tv_useraddress)));
        // Still two rows, so the edit replaced the address rather than adding one.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        // The tapped edited row is handed back to the booking, which shows the new address
        // together with the phone saved when the address was added.
        shadowOf(order).receiveResult(request, 100, shadowOf(addresses).getResultIntent());
        assertEquals("望京花园6号楼202", text(order, R.id.tv_address));
        assertEquals("13700000007", text(order, R.id.tv_phone));
    }
}
