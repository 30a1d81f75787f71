/*
 * Robolectric tests for the defaulter reminder screen behind home tile 5. The screen has a block
 * spinner loaded from the server, a search by days overdue with an optional amount range and
 * block, a result list with tick boxes, and a sender that emails or texts the ticked members.
 * Helpers share main, which open sets. search types the days, clicks Search and waits for an exact
 * row count, and send waits for a given toast. Sent messages are read back from the server's
 * outbox rows.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindDefaultersFragmentTest extends AppTestSupport {

    private MainActivity main;

    /** Home tile 5, once its blocks have arrived. */
    private void open() {
        main = startMain();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 5, 5);
        // The spinner is ready once it holds three entries, which the later selections of 0 and 2
        // rely on.
        waitFor(() -> view(main, R.id.spnBlocks) != null && ((Spinner) view(main, R.id.spnBlocks)).getCount() == 3);
    }

    private void type(int id, String text) {
        ((EditText) view(main, id)).setText(text);
    }

    private RecyclerView search(String days, int rows) {
        type(R.id.et_days, days);
        view(main, R.id.btn_search).performClick();
        RecyclerView list = view(main, R.id.rVSearchResult);
        // rows must be at least 1, since position rows - 1 must have a bound holder. A search
        // expected to find nothing is checked through its toast instead.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    private String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void tick(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox).performClick();
    }

    private void send(String toast) {
        // Clearing recorded toasts means only a toast from this send can end the wait, not one
        // with the same text from an earlier send.
        ShadowToast.reset();
        view(main, R.id.btn_send).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findsDefaultersByDaysAmountAndBlock() {
        open();
        // Searching with the days box empty only shows a toast.
        view(main, R.id.btn_search).performClick();
        assertEquals("Fill details in days box.", ShadowToast.getTextOfLatestToast());

        // One day overdue finds two defaulters, and the send area becomes visible once there are
        // results.
        RecyclerView list = search("1", 2);
        assertEquals("Meera Joshi", row(list, 0, R.id.tvName));
        assertEquals("A Wing", row(list, 0, R.id.tvBlock));
        assertEquals("2026-06-15", row(list, 0, R.id.tvDueDate));
        assertEquals("Kiran Patil", row(list, 1, R.id.tvName));
        assertEquals(View.VISIBLE, view(main, R.id.lLsenderContainer).getVisibility());

        ((Spinner) view(main, R.id.spnBlocks)).setSelection(2);
        // Block index 2 narrows the same search to one row; index 0 widens it again, and a from
        // amount of 2000 then leaves only the 4500 row.
        assertEquals("Kiran Patil", row(search("1", 1), 0, R.id.tvName));
        ((Spinner) view(main, R.id.spnBlocks)).setSelection(0);
        type(R.id.et_fromRupees, "2000");
        assertEquals("4500", row(search("1", 1), 0, R.id.tvAmount));

        // A range of 2000 to 3000 excludes every row, including the 4500 one, so the screen shows
        // a toast and hides the send area.
        type(R.id.et_toRupees, "3000");
        view(main, R.id.btn_search).performClick();
        waitFor(() -> "No record found!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(main, R.id.lLsenderContainer).getVisibility());
    }

    @Test
    public void emailsTheTickedDefaultersOnly() throws Exception {
        open();
        RecyclerView list = search("1", 2);
        type(R.id.etSubject, "Maintenance due");
        type(R.id.etBody, "Please pay your dues.");
        type(R.id.etCC, "office@greenpark.example");
        // Only row 1 is ticked, so the outbox gets exactly one mail, to that member, with the
        // subject and CC as typed.
        tick(list, 1);
        send("Email Send");
        assertEquals(1, server.rows("outbox").size());
        JSONObject mail = server.rows("outbox").get(0);
        assertEquals("kiran.patil@greenpark.example", mail.getString("To"));
        assertEquals("Maintenance due", mail.getString("Subject"));
        assertEquals("office@greenpark.example", mail.getString("CC"));
    }

    @Test
    public void anEmailNeedsSubjectBodyAMemberAndOneValidCc() {
        open();
        RecyclerView list = search("1", 2);
        // Send checks subject, then body, then a ticked member, which is reported in a dialog
        // rather than a toast, then CC. Two comma-separated addresses fail the CC check, so the
        // outbox stays empty.
        view(main, R.id.btn_send).performClick();
        assertEquals("Enter Subject", ShadowToast.getTextOfLatestToast());
        type(R.id.etSubject, "Dues");
        view(main, R.id.btn_send).performClick();
        assertEquals("Enter Body Details", ShadowToast.getTextOfLatestToast());
        type(R.id.etBody, "Pay");
        view(main, R.id.btn_send).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Please Selcect Member", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tick(list, 0);
        type(R.id.etCC, "a@x.example, b@x.example");
        view(main, R.id.btn_send).performClick();
        assertEquals("Cc not valid add email add", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("outbox").isEmpty());
    }

    @Test
    public void smsGoesToTheTickedDefaultersAndAFailureIsReported() throws Exception {
        open();
        RecyclerView list = search("1", 2);
        // After choosing the SMS option, the message box becomes the required field.
        view(main, R.id.rBSms).performClick();
        view(main, R.id.btn_send).performClick();
        assertEquals("Enter Message", ShadowToast.getTextOfLatestToast());
        type(R.id.etMessage, "Dues pending");
        tick(list, 0);
        tick(list, 1);
        // Two ticked rows give two outbox rows and a toast with the count.
        send("SMS sent to 2 member(s)");
        assertEquals("9800000081", server.rows("outbox").get(0).getString("To"));
        assertEquals("Dues pending", server.rows("outbox").get(1).getString("Message"));

        String url = Society360AdminDataStore.URL;
        // With the URL broken, the same send reports the generic error and adds no outbox rows, so
        // the count stays at 2.
        Society360AdminDataStore.URL = server.url() + "/nowhere/";
        try {
            send("Something went wrong!!");
        } finally {
            Society360AdminDataStore.URL = url;
        }
        assertEquals(2, server.rows("outbox").size());
    }

    @Test
    public void aSearchAfterTheBlockListFailedLooksInEveryBlock() {
        main = startMain();
        String url = Society360AdminDataStore.URL;
        // The block list request fails, so the wait ends once the loading dialog has closed rather
        // than on a block count.
        Society360AdminDataStore.URL = server.url() + "/nowhere/";
        try {
            ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 5, 5);
            waitFor(() -> view(main, R.id.spnBlocks) != null && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Society360AdminDataStore.URL = url;
        }
        // Once the URL is restored, a search still finds both defaulters even though no blocks
        // were loaded.
        assertEquals("Meera Joshi", row(search("1", 2), 0, R.id.tvName));
    }

}
