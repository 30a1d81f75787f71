/*
 * Robolectric tests for the notifications screen behind home tile 8. Each test starts
 * MainActivity, opens the tile, then drives the list, its Delete buttons and their dialogs. It
 * checks both the text shown on screen and the rows kept by the inherited server fixture. The
 * helpers share the main field, so open must run before list, text or delete. Two tests repoint
 * the static Society360AdminDataStore.URL and put it back in finally, since every later test in
 * the same JVM reads it.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import societyserver.Failures;
import societyserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest extends AppTestSupport {

    /**
     * Set by open and read by every helper; each call to open replaces it with a freshly started
     * activity.
     */
    private MainActivity main;

    /** Home tile 8. */
    private void open() {
        main = startMain();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 8, 8);
        // Waits only for the list view to exist; its rows may still be loading, which is why list
        // does its own wait.
        waitFor(() -> view(main, R.id.rVNotification) != null);
    }

    /**
     * Blocks until the adapter holds exactly rows items and, when rows is above zero, the last one
     * has a bound view holder, so later findViewHolderForAdapterPosition calls don't return null.
     * With rows 0 only the count is checked, because position -1 never has a holder.
     */
    private RecyclerView list(int rows) {
        RecyclerView list = view(main, R.id.rVNotification);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.findViewHolderForAdapterPosition(rows - 1) != null));
        return list;
    }

    /**
     * The row must already be bound, which list guarantees; an unbound position would throw a
     * NullPointerException here.
     */
    private String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Row Delete, Yes, then the dialog that answers. */
    private String delete(RecyclerView list, int position) {
        // The click goes to that row's own delete button, and the fragment must answer with a
        // confirmation AlertDialog whose exact message is asserted.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to Delete the record?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog must be neither a ProgressDialog nor the confirmation itself. The loop
        // therefore ends only once the dialog with the server's answer has been shown, and its
        // message is returned.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsMyNotifications() {
        open();
        // The seeded data for user 12 gives two rows, and the description, sender email and create
        // date columns of each are checked.
        RecyclerView list = list(2);
        assertEquals("Lift B is under maintenance on Sunday", text(list, 0, R.id.tvDesciptionValue));
        assertEquals("ravi.kumar@greenpark.example", text(list, 1, R.id.tvSenderEmlValue));
        assertEquals("2026-12-05", text(list, 1, R.id.tvCreateDateValue));
    }

    @Test
    public void noNotificationsOrAFailureShowTheErrorText() {
        // With every notification for RefUserId 12 removed, the screen shows the tvError text
        // instead of a list.
        server.delete("notification", "RefUserId", "12");
        open();
        TextView error = view(main, R.id.tvError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No notifications", error.getText().toString());

        String url = Society360AdminDataStore.URL;
        // A path the server doesn't serve makes the fetch fail. open is called again so a fresh
        // activity makes the request and shows the generic error text.
        Society360AdminDataStore.URL = server.url() + "/nowhere/";
        try {
            open();
            TextView failed = view(main, R.id.tvError);
            waitFor(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals("Something went wrong !!", failed.getText().toString());
        } finally {
            Society360AdminDataStore.URL = url;
        }
    }

    @Test
    public void deletesANotificationUnlessItIsGone() {
        open();
        RecyclerView list = list(2);
        // After the first row is deleted, the list reloads with one row, the former second row now
        // at position 0, and the server keeps one row for user 12.
        assertEquals("Notification deleted!!", delete(list, 0));
        assertEquals("Water tank cleaning on Monday", text(list(1), 0, R.id.tvDesciptionValue));
        assertEquals(1, server.where("notification", "RefUserId", "12").size());

        // The row still shown is removed on the server behind the screen, so deleting it again
        // returns "No Record Found!!" and the adapter keeps its one row.
        server.delete("notification", "ID", "2");
        assertEquals("No Record Found!!", delete(list, 0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aDeleteThatIsNotConfirmedClosesTheProgressAndSaysWhy() throws Exception {
        open();
        RecyclerView list = list(2);
        try {
            for (String reply : new String[]{"Notification is in use", "Use \"Archive\" instead"}) {
                // Each pass makes DeleteNotification reply with one row whose Response is the
                // given text, which the screen treats as a refusal. The first text comes back
                // verbatim in a toast.
                server.on("DeleteNotification", body -> Collections.singletonList(StandInServer.row("Response", reply)));
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The second reply no longer parses once its backslashes are stripped.
                waitForToast(reply.startsWith("Use") ? "Something went wrong!!" : reply);
                // On either reply the progress dialog, still the latest dialog, must be closed.
                assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            }
        } finally {
            // Runs in finally so the DeleteNotification override is undone even when an assert
            // fails, leaving normal replies for later tests.
            Failures.restore(server);
        }
        // Neither refused delete removed anything, so both rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aReplyThatDoesNotParseShowsTheErrorText() throws Exception {
        // A quote in the text: the screen strips the reply's backslashes, so the list no longer parses.
        server.insert("notification", new JSONObject().put("ID", "4").put("SocietyID", "1").put("RefUserId", "12")
                .put("Description", "Bring your \"Green Park\" pass").put("EmailID", "office@greenpark.example").put("CreateDate", "2026-12-07"));
        // Opened only after the insert, so the very first fetch already carries the quoted
        // description.
        open();
        TextView error = view(main, R.id.tvError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong !!", error.getText().toString());
        // The loading dialog must be dismissed on this parse failure path as well.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

}
