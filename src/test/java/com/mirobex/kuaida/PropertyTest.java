/*
 * Drives the property office screens: the office introduction with its call dialog, the complaint
 * and repair lists (extra "type" "0" and "1"), sending a new entry through the Complaint screen
 * and handing its result back to the list, and the detail screen with reply and photos. The
 * helpers openList, row and rows share one convention: the ListView's adapter holds a header at
 * position 0, so data row n is adapter position n + 1 and the data row count is the adapter count
 * minus one. Some tests set "curZid" in the "mypropertis" preferences to 102 before building a
 * screen, so screens built after that read the other zone.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirobex.kuaida.activity.property.Complaint;
import com.mirobex.kuaida.activity.property.ComplaintInfo;
import com.mirobex.kuaida.activity.property.ComplaintList;
import com.mirobex.kuaida.activity.property.PropertyIntroduction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The property office's pages, started as the manifest registers them, for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PropertyTest extends AppTest {

    /**
     * Builds a ComplaintList for the given type extra and returns it once its adapter holds at
     * least one data row. A list that stays empty would never meet that condition, so a list
     * expected empty is built directly, as in the repair test.
     */
    private static ComplaintList openList(String type) throws Exception {
        Intent intent = new Intent().putExtra("type", type);
        ComplaintList activity = Robolectric.buildActivity(ComplaintList.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_complaint);
        // The count must be above 1 rather than 0 because position 0 is the header. The null check
        // covers the time before an adapter is bound.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return activity;
    }

    /** The content shown by the list's data row n (row 0 of the ListView is the header). */
    private static String row(Activity activity, int n) {
        ListView list = (ListView) activity.findViewById(R.id.lv_complaint);
        // Inflates a fresh view for data row n with no convertView, so nothing from a recycled row
        // can affect the text read. For example, n = 0 reads adapter position 1, the first entry
        // below the header.
        View v = list.getAdapter().getView(n + 1, null, list);
        return ((TextView) v.findViewById(R.id.tv_content)).getText().toString();
    }

    private static int rows(Activity activity) {
        // Removes the header from the count, so 0 means no data rows even though the adapter
        // exists.
        return ((ListView) activity.findViewById(R.id.lv_complaint)).getAdapter().getCount() - 1;
    }

    @Test
    public void introductionShowsTheOfficeAndCallsIt() throws Exception {
        loggedIn();
        Activity activity = Robolectric.buildActivity(PropertyIntroduction.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_propertyname);
        // The name is read only after it becomes non-empty; the address is read after that same
        // wait.
        idleUntil(() -> name.length() > 0);
        assertEquals("望京花园物业服务中心", name.getText().toString());
        assertEquals("北京市朝阳区望京街10号1号楼底商",
                ((TextView) activity.findViewById(R.id.tv_propertyadd)).getText().toString());

        activity.findViewById(R.id.tv_phone).performClick();
        // Tapping the phone row only opens a confirm dialog. Its tv_queryphone entry is what
        // starts the ACTION_CALL intent with a tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_queryphone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-64701234", call.getData().toString());

        // The introduction is of the user's own zone's office.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypropertis", Context.MODE_PRIVATE).edit().putString("curZid", "102").commit();
        // This second introduction is built after curZid was set to 102, so the different name
        // checks that the screen follows the stored zone id.
        TextView other = (TextView) Robolectric.buildActivity(PropertyIntroduction.class).setup().get()
                .findViewById(R.id.tv_propertyname);
        idleUntil(() -> other.length() > 0);
        assertEquals("中关村小区物业管理处", other.getText().toString());
    }

    @Test
    public void sentComplaintComesFirstInComplaintsNotRepairs() throws Exception {
        loggedIn();
        ComplaintList list = openList("0");
        // After asking for more, a sent complaint must still reload the first page.
        list.onLoadMore();
        // onLoadMore shows a loading dialog. Waiting for it to close means the second page has
        // been handled before the complaint is sent, so the reload after sending must start again
        // from page one.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        list.findViewById(R.id.tv_complaint).performClick();
        // The list starts Complaint for a result. The same intent is used to build the Complaint
        // screen, so it gets exactly the extras the list put in.
        IntentForResult send = shadowOf(list).getNextStartedActivityForResult();
        Complaint complaint = Robolectric.buildActivity(Complaint.class, send.intent).setup().get();
        ((EditText) complaint.findViewById(R.id.et_complain)).setText("单元门禁刷卡没反应");
        complaint.findViewById(R.id.btn_submit).performClick();
        idleUntil(complaint::isFinishing);
        // A successful submit finishes Complaint with result code 10, and that same code is then
        // delivered to the list.
        assertEquals(10, shadowOf(complaint).getResultCode());

        // receiveResult passes the request intent, code 10 and no data to the list. The wait
        // passes only when the new text is data row 0, the first entry below the header.
        shadowOf(list).receiveResult(send.intent, 10, null);
        idleUntil(() -> rows(list) > 0 && row(list, 0).equals("单元门禁刷卡没反应"));

        // Every data row of the repair list (type "1") is compared, so the complaint must appear
        // in none of them.
        ComplaintList repairs = openList("1");
        for (int i = 0; i < rows(repairs); i++) {
            assertNotEquals("单元门禁刷卡没反应", row(repairs, i));
        }
    }

    @Test
    public void firstRepairShowsInTheEmptyListAndStaysThroughMoreAndRefresh() throws Exception {
        loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("mypropertis", Context.MODE_PRIVATE).edit().putString("curZid", "102").commit();
        // Zone 102's repair list is expected to start empty and hides the ListView (GONE) in that
        // state, so openList's wait for rows could not be used here.
        ComplaintList list = Robolectric.buildActivity(ComplaintList.class, new Intent().putExtra("type", "1")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_complaint);
        idleUntil(() -> lv.getVisibility() == View.GONE);

        list.findViewById(R.id.tv_complaint).performClick();
        IntentForResult send = shadowOf(list).getNextStartedActivityForResult();
        Complaint repair = Robolectric.buildActivity(Complaint.class, send.intent).setup().get();
        ((EditText) repair.findViewById(R.id.et_complain)).setText("车库入口的栏杆抬不起来");
        repair.findViewById(R.id.btn_submit).performClick();
        idleUntil(repair::isFinishing);
        // This is the same code-10 handoff as for complaints. Afterwards the list must hold
        // exactly one data row and become visible again.
        shadowOf(list).receiveResult(send.intent, 10, null);
        idleUntil(() -> lv.getAdapter() != null && rows(list) == 1);
        assertEquals(View.VISIBLE, lv.getVisibility());

        // No more rows past the first page, and a refresh lays the list out while it waits.
        list.onLoadMore();
        // With only one page, loading more must close its dialog and leave the single row visible.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, lv.getVisibility());
        list.onRefresh();
        // Giving the ListView a 480 by 800 layout between onRefresh and its response exercises the
        // layout pass during the refresh. The wait then requires one row and a closed dialog
        // together.
        lv.layout(0, 0, 480, 800);
        idleUntil(() -> rows(list) == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("车库入口的栏杆抬不起来", row(list, 0));
    }

    @Test
    public void complaintDetailShowsReplyAndPhotos() throws Exception {
        loggedIn();
        ComplaintList list = openList("0");
        int n = 0;
        // The loop has no upper bound, so it relies on the lamp complaint being among the loaded
        // rows.
        while (!row(list, n).startsWith("3号楼楼道的灯")) {
            n++;
        }
        ListView lv = (ListView) list.findViewById(R.id.lv_complaint);
        // Position and id are both n + 1 because of the header row.
        lv.performItemClick(null, n + 1, n + 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(ComplaintInfo.class, open).setup().get();
        View reply = info.findViewById(R.id.ll_reply);
        // The reply block turns visible only after the detail has loaded, so its visibility gates
        // the reply text and state checks.
        idleUntil(() -> reply.getVisibility() == View.VISIBLE);
        assertEquals("已安排电工更换，感谢您的反馈。",
                ((TextView) info.findViewById(R.id.tv_reply)).getText().toString());
        assertEquals("已受理", ((TextView) info.findViewById(R.id.tv_state)).getText().toString());

        // Each tap on a thumbnail opens the flipper with the complaint's two photos.
        View thumbnail = ((LinearLayout) info.findViewById(R.id.ll_images)).getChildAt(0);
        thumbnail.performClick();
        // The flipper count is read after the second tap, so photos added by the first tap must
        // not pile up.
        thumbnail.performClick();
        // The flipper is found in the latest PopupWindow the application recorded, not in the
        // activity's own view tree.
        ViewFlipper photos = (ViewFlipper) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.vf_icons);
        assertEquals(2, photos.getChildCount());
    }
}
