/*
 * Robolectric tests for the purchase request screens behind home tile 6, plus the create form
 * reached through the tabs' floating button. The screen is a ViewPager whose tabs 0 to 4 list
 * requests by status, with tab 4 holding those still waiting for user 12. Tests switch tabs with
 * showTab, lay out each RecyclerView by hand in rows so its children exist, and compare the
 * visible columns with rows kept by the inherited server fixture. The Before method trims app_user
 * so only users 12, 31 and 32 can appear as approvers. Two tests repoint the static data store URL
 * and put it back in finally.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestTest extends AppTestSupport {

    /** The approvers below are the admin and the purchase section's committee members only. */
    @Before
    public void onlyThePurchaseApprovers() {
        // String.matches must match the whole value, so only Ref_User_ID 12, 31 or 32 survive. For
        // example, "3[12]" accepts 31 and 32, while "312" or "1" are removed.
        server.rows("app_user").removeIf(user -> !user.optString("Ref_User_ID").matches("12|3[12]"));
    }

    /**
     * Set by openTab and used by showTab, openCreate and showTabAfterBack; each openTab replaces
     * it with a new activity.
     */
    private MainActivity main;

    /** Home tile "Purchase Request", then the tab; its page once the reply has shown. */
    private View openTab(int tab) {
        main = startMain();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 6, 6);
        // idle lets the fragment transaction from the tile click run before the pager is looked
        // up.
        idle();
        return showTab(tab);
    }

    private View showTab(int tab) {
        ((ViewPager) view(main, R.id.vP)).setCurrentItem(tab);
        // idle commits the page change so the tab's fragment has a view to return.
        idle();
        // The lookup depends on the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its pages, and on the pager's fragments living in the current
        // fragment's child fragment manager.
        View page = main.getCurrentFragment().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vP + ":" + tab).getView();
        // A page counts as ready once it has either a list adapter or a visible error text, so
        // empty and failed replies don't stall the wait.
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.rV)).getAdapter() != null
                || page.findViewById(R.id.tvError).getVisibility() == View.VISIBLE);
        return page;
    }


    /** The list's rows, laid out. */
    private static List<View> rows(View parent, int list) {
        // With no real window nothing is laid out, so the list is measured and laid out at 1080 by
        // 20000 pixels. That height is tall enough for the lists here to create a child per row,
        // and the children are then read in their on-screen order.
        RecyclerView rV = parent.findViewById(list);
        rV.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        rV.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < rV.getChildCount(); i++) {
            rows.add(rV.getChildAt(i));
        }
        return rows;
    }

    /**
     * Builds one entry per laid-out row. The id may point at any TextView subclass, such as the
     * approver checkboxes in the create form.
     */
    private static List<String> column(View parent, int list, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(parent, list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter rather than the children, so it reflects the data even before the list is
     * laid out again.
     */
    private static int count(View parent, int list) {
        return ((RecyclerView) parent.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Scans the approver rows of one request and returns the first whose UserID matches; it
     * returns null when that user has no row for the request.
     */
    private JSONObject answer(String request, String user) {
        for (JSONObject row : server.where("purchase_request_approver", "Purchaserequestid", request)) {
            if (row.optString("UserID").equals(user)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void tabsListTheRequestsByStatus() {
        // Tab 0 lists all five seeded requests, tab 1 only the approved one, tab 2 the other four
        // and tab 3 the approved one again.
        View all = openTab(0);
        assertEquals(Arrays.asList("Lobby paint", "Garden hoses", "Water pump repair", "Diwali lights", "Gym mats"),
                column(all, R.id.rV, R.id.tvTitle));
        assertEquals("ABC Traders", text(rows(all, R.id.rV).get(0), R.id.tvVendorName));

        View approved = showTab(1);
        assertEquals(Arrays.asList("Lobby paint"), column(approved, R.id.rV, R.id.tvTitle));
        assertEquals("7500", text(rows(approved, R.id.rV).get(0), R.id.tvAmount));

        View unapproved = showTab(2);
        assertEquals(Arrays.asList("Garden hoses", "Water pump repair", "Diwali lights", "Gym mats"),
                column(unapproved, R.id.rV, R.id.tvTitle));
        // On the unapproved tab, the first row names who approved and who is still pending, and
        // the third row names who rejected it.
        View hoses = rows(unapproved, R.id.rV).get(0);
        assertEquals("Meera Iyer", text(hoses, R.id.tvApprovedBy));
        assertEquals("Asha Rao", text(hoses, R.id.tvApprovalPending));
        assertEquals("Meera Iyer", text(rows(unapproved, R.id.rV).get(2), R.id.tvRejectedBy));
        assertEquals("5002", text(rows(unapproved, R.id.rV).get(3), R.id.tvAmount));

        assertEquals(Arrays.asList("Lobby paint"), column(showTab(3), R.id.rV, R.id.tvTitle));
    }

    @Test
    public void titlesWithAQuoteAreListedInEveryTab() throws Exception {
        // Double quotes are put into two titles, and they must come back unchanged in every tab
        // from 0 to 4.
        server.find("purchase_request", "Purchaserequestid", "1").put("Title", "Lobby \"A\" paint");
        server.find("purchase_request", "Purchaserequestid", "2").put("Title", "Garden \"drip\" hoses");
        assertTrue(column(openTab(0), R.id.rV, R.id.tvTitle).containsAll(Arrays.asList("Lobby \"A\" paint", "Garden \"drip\" hoses")));
        assertEquals(Arrays.asList("Lobby \"A\" paint"), column(showTab(1), R.id.rV, R.id.tvTitle));
        assertEquals("Garden \"drip\" hoses", column(showTab(2), R.id.rV, R.id.tvTitle).get(0));
        assertEquals(Arrays.asList("Lobby \"A\" paint"), column(showTab(3), R.id.rV, R.id.tvTitle));
        assertEquals("Garden \"drip\" hoses", column(showTab(4), R.id.rV, R.id.tvTitle).get(0));
    }

    @Test
    public void tickedRequestsAreApproved() {
        // Tab 4 holds the three requests waiting for user 12.
        View mine = openTab(4);
        assertEquals(Arrays.asList("Garden hoses", "Water pump repair", "Gym mats"), column(mine, R.id.rV, R.id.tvTitle));
        // Approve with nothing ticked only shows a toast and sends nothing.
        mine.findViewById(R.id.btnApprove).performClick();
        assertEquals("please check the box!!", ShadowToast.getTextOfLatestToast());

        List<View> rows = rows(mine, R.id.rV);
        rows.get(0).findViewById(R.id.checkbox).performClick();
        ((EditText) rows.get(0).findViewById(R.id.etRemark)).setText("Needed before summer");
        // Scrolled down to the last row on a screen one row high.
        RecyclerView rV = mine.findViewById(R.id.rV);
        // The list is laid out again one row high and then scrolled by twice its height. This puts
        // the first row, already ticked and given a remark, off screen, and brings the last row
        // into view.
        rV.layout(0, 0, 1080, rows.get(0).getHeight());
        rV.scrollBy(0, 2 * rV.getHeight());
        // After the scroll the last child is the last row, the request with id 5.
        View mats = rV.getChildAt(rV.getChildCount() - 1);
        mats.findViewById(R.id.checkbox).performClick();
        ((EditText) mats.findViewById(R.id.etRemark)).setText("For the gym");
        mine.findViewById(R.id.btnApprove).performClick();
        // Both the list shrinking to one row and the result dialog's title are awaited before the
        // stored rows are read.
        waitFor(() -> count(mine, R.id.rV) == 1
                && "Approved Sucessfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(Arrays.asList("Water pump repair"), column(mine, R.id.rV, R.id.tvTitle));
        // Each ticked row's remark is stored on user 12's approver row for its request, here
        // requests 2 and 5, so the scrolled-off first row kept its remark.
        assertEquals("Needed before summer", answer("2", "12").optString("ApproverRemark"));
        assertEquals("For the gym", answer("5", "12").optString("ApproverRemark"));

        // A second approval on the same list.
        rows(mine, R.id.rV).get(0).findViewById(R.id.checkbox).performClick();
        // A second approval works on the refreshed list; afterwards the one remaining request, id
        // 3, is approved for user 12.
        mine.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> count(mine, R.id.rV) == 0);
        assertEquals("approved", answer("3", "12").optString("Status"));
        // A fresh open of tab 1 now shows the three approved requests.
        assertEquals(Arrays.asList("Lobby paint", "Garden hoses", "Gym mats"), column(openTab(1), R.id.rV, R.id.tvTitle));
    }

    @Test
    public void aRequestIsRejected() {
        View mine = openTab(4);
        // Reject on row 1 acts on that row alone without a tick and leaves two rows; the stored
        // rejection is on request 3.
        rows(mine, R.id.rV).get(1).findViewById(R.id.btnReject).performClick();
        waitFor(() -> count(mine, R.id.rV) == 2);
        assertEquals("Rejected Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Garden hoses", "Gym mats"), column(mine, R.id.rV, R.id.tvTitle));
        assertEquals("rejected", answer("3", "12").optString("Status"));
    }

    @Test
    public void aTickedRequestIsRejectedAndTheOthersApproved() {
        View mine = openTab(4);
        // The first row is ticked and then rejected with its own button, which removes it. The
        // next Approve has only the ticked last row, request 5, left to act on.
        View hoses = rows(mine, R.id.rV).get(0);
        hoses.findViewById(R.id.checkbox).performClick();
        hoses.findViewById(R.id.btnReject).performClick();
        waitFor(() -> count(mine, R.id.rV) == 2);
        rows(mine, R.id.rV).get(1).findViewById(R.id.checkbox).performClick();
        mine.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> count(mine, R.id.rV) == 1
                && "Approved Sucessfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(Arrays.asList("Water pump repair"), column(mine, R.id.rV, R.id.tvTitle));
        assertEquals("approved", answer("5", "12").optString("Status"));
    }

    /** The create screen from the tabs' button, its lookups loaded. */
    private View openCreate() {
        // Starts from tab 0 because the floating create button lives on the tabs screen.
        openTab(0);
        view(main, R.id.fab_goToCreatePurchase).performClick();
        idle();
        View form = main.getCurrentFragment().getView();
        // The vendor, account and terms spinners and the approver list load separately, so all
        // four adapters must be set before the form is filled.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnVendor)).getAdapter() != null
                && ((Spinner) form.findViewById(R.id.spnAccount)).getAdapter() != null
                && ((Spinner) form.findViewById(R.id.spnTerms)).getAdapter() != null
                && ((RecyclerView) form.findViewById(R.id.rV)).getAdapter() != null);
        return form;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void aRequestIsCreatedAndListed() throws Exception {
        View form = openCreate();
        // Saving an empty form only shows a toast.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        // Index 1 in each spinner ends up, as the assert on the saved row shows, as vendor 2,
        // account Housekeeping, terms 2 and two approvals needed.
        type(form, R.id.etTitle, "Terrace repair");
        type(form, R.id.etDesc, "Seal the terrace");
        ((Spinner) form.findViewById(R.id.spnVendor)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnAccount)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnTerms)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnAppNeeded)).setSelection(1);
        // The approver list shows the two committee members left by the Before method; clicking
        // each row ticks it.
        assertEquals(Arrays.asList("Meera Iyer", "Vikram Shah"), column(form, R.id.rV, R.id.checkbox));
        for (View approver : rows(form, R.id.rV)) {
            approver.performClick();
        }
        // Item rows are children of lLRowParent. The form starts with one, and btnAddRow appends a
        // second whose serial number reads 2.
        LinearLayout items = form.findViewById(R.id.lLRowParent);
        type(items.getChildAt(0), R.id.etComment, "Cement");
        type(items.getChildAt(0), R.id.etQnty, "5");
        type(items.getChildAt(0), R.id.etRate, "400");
        form.findViewById(R.id.btnAddRow).performClick();
        assertEquals("2", text(items.getChildAt(1), R.id.tvSNo));
        type(items.getChildAt(1), R.id.etComment, "Sand");
        type(items.getChildAt(1), R.id.etQnty, "2");
        type(items.getChildAt(1), R.id.etRate, "900");
        form.findViewById(R.id.btn_save).performClick();

        // A successful save is seen as the form's own purchase list getting an adapter.
        waitFor(() -> ((RecyclerView) form.findViewById(R.id.rVPurchaseList)).getAdapter() != null);
        assertEquals("Purchase Request Successfully generated", ShadowToast.getTextOfLatestToast());
        // The new request gets id 6, after the five seeded ones. Its items keep their order, so
        // the second item, Sand, has rate 900.
        JSONObject saved = server.find("purchase_request", "Purchaserequestid", "6");
        // Joining five fields with | checks vendor, account, approvals needed, terms and creator
        // in one assert.
        assertEquals("2|Housekeeping|2|2|12", saved.getString("Vendor") + "|" + saved.getString("Account") + "|"
                + saved.getString("Approvalsneeded") + "|" + saved.getString("Terms") + "|" + saved.getString("CreatedBy"));
        assertEquals("900", server.where("purchase_request_item", "Purchaserequestid", "6").get(1).getString("Rate"));
        // The new request is the sixth row of the form's list, showing the vendor, approvers and
        // terms resolved from the chosen ids.
        View listed = rows(form, R.id.rVPurchaseList).get(5);
        assertEquals("Terrace repair", text(listed, R.id.tvTitle));
        assertEquals("Sharma Hardware", text(listed, R.id.tvVendorName));
        assertEquals("Meera Iyer, Vikram Shah", text(listed, R.id.tvApprovers));
        assertEquals("Advance payment", text(listed, R.id.tvTerms));
        // After going back, tab 2 lists the new request after the four seeded ones.
        assertEquals(Arrays.asList("Garden hoses", "Water pump repair", "Diwali lights", "Gym mats", "Terrace repair"),
                column(showTabAfterBack(2), R.id.rV, R.id.tvTitle));
    }

    /**
     * The back press pops the create screen, and idle runs that transaction before the tab is
     * switched.
     */
    private View showTabAfterBack(int tab) {
        main.onBackPressed();
        idle();
        return showTab(tab);
    }

    @Test
    public void aListedRequestIsDeleted() {
        // A save with only a title and description still creates a request and fills the form's
        // list.
        View form = openCreate();
        type(form, R.id.etTitle, "Bulbs");
        type(form, R.id.etDesc, "Corridor bulbs");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ((RecyclerView) form.findViewById(R.id.rVPurchaseList)).getAdapter() != null);
        RecyclerView list = form.findViewById(R.id.rVPurchaseList);
        // Kept so the wait below can detect the list being replaced after the delete.
        RecyclerView.Adapter<?> before = list.getAdapter();

        // Deletes row 0 of the form's list, request 1, which also removes its items on the server.
        rows(form, R.id.rVPurchaseList).get(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a new adapter instance rather than a count, since the delete reloads the list.
        waitFor(() -> list.getAdapter() != before);
        assertEquals("Request Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Garden hoses", "Water pump repair", "Diwali lights", "Gym mats", "Bulbs"),
                column(form, R.id.rVPurchaseList, R.id.tvTitle));
        assertNull(server.find("purchase_request_item", "Purchaserequestid", "1"));
    }

    @Test
    public void emptyAndFailedRepliesShowTheirMessages() {
        // With no approver rows for user 12, tab 4 has nothing to show, so the error text appears
        // and the Approve button is hidden.
        server.delete("purchase_request_approver", "UserID", "12");
        View mine = openTab(4);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvError).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btnApprove).getVisibility());

        String url = Society360AdminDataStore.URL;
        // An unserved path makes tab 0's request fail, which shows the generic error text.
        Society360AdminDataStore.URL = server.url() + "/down/";
        try {
            View all = openTab(0);
            assertEquals("Something went wrong!!", text(all, R.id.tvError));
        } finally {
            Society360AdminDataStore.URL = url;
        }
    }

}
