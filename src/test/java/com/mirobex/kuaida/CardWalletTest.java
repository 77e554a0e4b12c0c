/*
 * Robolectric tests for the coupon wallet screen (MyCoupon), run against the seed user's cards on
 * the test server. The helpers work as a chain: open builds the activity and waits for its card
 * adapter, cards unwraps that adapter, and tabs clicks both tabs and counts each one. Because tabs
 * clicks tv_tbc last, callers are left on that tab, and the gift test relies on this when it picks
 * card 0. One test checks that a recycled row keeps its check mark tied to its card. The other
 * walks from the Mine tab into the wallet, gives a card to another phone and checks both users'
 * counts.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.activity.MyCoupon;
import com.mirobex.kuaida.activity.fragment.MineFragment;
import com.mirobex.kuaida.utils.StaticData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardWalletTest extends AppTest {

    /** The cards the wallet lists (the list's own adapter, without XListView's header). */
    private static ListAdapter cards(MyCoupon wallet) {
        ListAdapter a = ((ListView) wallet.findViewById(R.id.lv_orderformlist)).getAdapter();
        // A ListView that has header views wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it means position 0 is the first card and getCount leaves the header out.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static MyCoupon open(Intent intent) throws Exception {
        final MyCoupon wallet = Robolectric.buildActivity(MyCoupon.class, intent).setup().get();
        // The cards load asynchronously, so cards() returns null until the activity installs an
        // adapter; callers only get a wallet whose list is filled.
        idleUntil(() -> cards(wallet) != null);
        return wallet;
    }

    /** Available and other cards, read from both tabs. */
    private static String tabs(MyCoupon wallet) {
        // tv_hyod is counted first as the "other" tab. tv_tbc is clicked last and its count goes
        // first, so the result reads "available/other", e.g. "2/2", and the wallet stays on
        // tv_tbc.
        wallet.findViewById(R.id.tv_hyod).performClick();
        int other = cards(wallet).getCount();
        wallet.findViewById(R.id.tv_tbc).performClick();
        return cards(wallet).getCount() + "/" + other;
    }

    /** Each test starts from the seed cards. */
    @After
    public void freshServer() {
        server.stop();
        server = null;
    }

    @Test
    public void aRecycledRowShowsTheCheckMarkOfItsOwnCard() throws Exception {
        loggedIn();
        MyCoupon wallet = open(new Intent());
        ListView list = (ListView) wallet.findViewById(R.id.lv_orderformlist);
        // A null convertView inflates a fresh row. Tapping its iv_goods selects card 0 and shows
        // the queren check mark.
        View row = cards(wallet).getView(0, null, list);
        row.findViewById(R.id.iv_goods).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.queren).getVisibility());
        // Passing the same row as convertView rebinds it to card 1, which is unselected, so the
        // mark must hide. Binding card 0 again must show it, which proves the mark follows the
        // card and not the view.
        cards(wallet).getView(1, row, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.queren).getVisibility());
        cards(wallet).getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.queren).getVisibility());
    }

    @Test
    public void walletListsTwoTabsAndAGiftMovesACard() throws Exception {
        loggedIn();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.mainMineLayout).performClick();
        // Idling the main looper lets the Mine fragment attach and fill in the user's phone as the
        // nickname.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        main.findViewById(R.id.ll_MyCoupon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCoupon.class.getName(), intent.getComponent().getClassName());

        final MyCoupon wallet = open(intent);
        assertEquals("2/2", tabs(wallet));
        ListView list = (ListView) wallet.findViewById(R.id.lv_orderformlist);
        // After tabs() the list shows tv_tbc's cards, so this selects the first available card.
        cards(wallet).getView(0, null, list).findViewById(R.id.iv_goods).performClick();
        wallet.findViewById(R.id.tv_search).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("13900000002");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The given card leaves the list and nothing stays selected.
        idleUntil(() -> cards(wallet).getCount() == 1);
        wallet.findViewById(R.id.tv_search).performClick();
        // Giving again with nothing selected only shows the prompt toast, which shows the
        // selection was cleared.
        assertEquals("请选择要赠送的卡券", ShadowToast.getTextOfLatestToast());

        // A fresh wallet for the sender shows 1 available and 3 other: the given card moved from
        // the first count to the second (2 − 1, 2 + 1).
        assertEquals("1/3", tabs(open(new Intent())));
        StaticData.phone = "13900000002";
        // With StaticData.phone set to the recipient's number, a fresh wallet shows 2 available
        // and none other.
        assertEquals("2/0", tabs(open(new Intent())));

        wallet.findViewById(R.id.ll_backpage).performClick();
        // The back button starts Main, and building Main from that intent must land on the Mine
        // fragment.
        Main back = Robolectric.buildActivity(Main.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof MineFragment);
    }
}
