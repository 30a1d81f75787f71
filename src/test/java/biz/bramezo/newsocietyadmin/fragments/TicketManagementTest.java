/*
 * Drives the ticket-management tile of the admin app end to end under Robolectric, checking both
 * what the screens show and the rows the test server stores. openTile starts the main activity and
 * opens the tile, page pulls a tab out of the tile's child fragments, and in, text and filter read
 * and press views on whichever fragment they are given. pickQuote and the nested PickedFile
 * provider play the system file picker by sharing one static File, which assertQuoteStored later
 * compares with the server's stored upload. Tests that point Society360AdminDataStore.URL at a
 * missing path put it back in a finally block, because the field is static and later tests read
 * it.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.service.UploadFile;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketManagementTest extends AppTestSupport {

    /**
     * Set by openTile or startMain at the start of each test; filter and pickQuote read the
     * current activity from it, so one of those must run first.
     */
    private MainActivity main;

    /**
     * Grid position 2 is the ticket tile; idle lets the fragment transaction finish before the
     * current fragment is cast, and the cast throws ClassCastException if any other screen ended
     * up on top.
     */
    private TicketManagementFragment openTile() {
        main = startMain();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 2, 2);
        idle();
        return (TicketManagementFragment) main.getCurrentFragment();
    }

    /**
     * Searches the tile's child fragment manager, where the pager's tabs live, and returns the
     * first fragment of the wanted class; a tab that isn't attached fails the test with an
     * AssertionError naming that class.
     */
    private static <T extends Fragment> T page(TicketManagementFragment host, Class<T> type) {
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The unchecked cast lets callers assign the view to whatever widget type they expect, so a
     * wrong type only fails at that assignment, and a fragment with no view throws
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T in(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) in(fragment, id)).getText().toString();
    }

    /**
     * android.R.id.button3 is the neutral button of a platform AlertDialog, which the ticket
     * screens use as their yes button, so this answers the latest dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
    }

    /** Runs the tab's filter and returns the rows of the result screen once they show. */
    private ViewGroup filter(Fragment tab) {
        in(tab, R.id.ticket_btnSearch).performClick();
        confirm();
        idle();
        // The filter replaces the tab with a separate result screen, so the rows come from the
        // current fragment rather than the tab; waiting for at least one child means this helper
        // only suits filters expected to match.
        Fragment results = main.getCurrentFragment();
        ViewGroup rows = in(results, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /**
     * Reads the ticket number shown in row i of a result screen.
     */
    private static String ticketNo(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.et_tickNo)).getText().toString();
    }

    /**
     * Looks up one ticket row on the test server by its TicketId column.
     */
    private JSONObject ticket(String id) {
        return server.find("ticket", "TicketId", id);
    }

    /** Presses the screen's Upload button and picks quote.txt as the system picker hands it back. */
    private void pickQuote(Fragment screen, int upload) throws Exception {
        // A fresh temp directory per call keeps each pick apart; the static field is what
        // PickedFile serves and what assertQuoteStored reads back.
        PickedFile.file = new File(Files.createTempDirectory("picked").toFile(), "quote.txt");
        Files.write(PickedFile.file.toPath(), "Plumber quote: 1200".getBytes(StandardCharsets.UTF_8));
        // The provider is registered under the authority used in the returned URI before Upload is
        // pressed, so the screen can resolve that URI once the result arrives.
        Robolectric.setupContentProvider(PickedFile.class, "tickets.test");
        in(screen, upload).performClick();
        // Upload starts an activity for result; handing that same intent back with RESULT_OK and a
        // content URI delivers the file as if a user had chosen it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://tickets.test/quote.txt")));
    }

    private static void assertQuoteStored(String ticketId) throws Exception {
        // The server's copy under /Uploads/Tickets/<id>/quote.txt must match the picked file byte
        // for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(PickedFile.file.toPath()), server.getFile("/Uploads/Tickets/" + ticketId + "/quote.txt")));
    }

    @Test
    public void aRaisedTicketIsFoundAmongTheOpenOnes() throws Exception {
        TicketManagementFragment tile = openTile();
        CreateTicketFragment01 create = page(tile, CreateTicketFragment01.class);
        Spinner subCategory = in(create, R.id.ticket_spnSubCat);
        // Both spinners are filled by server calls, so the test waits for both adapters before
        // making any selection.
        waitFor(() -> subCategory.getAdapter() != null && ((Spinner) in(create, R.id.ticket_spnFlat)).getAdapter() != null);
        Spinner category = in(create, R.id.ticket_spnCat);
        // Category 1 hides the sub-category row and category 0 brings it back with two entries,
        // showing that the sub-category list follows the chosen category.
        category.setSelection(1);
        waitFor(() -> in(create, R.id.trSubSpn).getVisibility() == View.GONE);
        category.setSelection(0);
        waitFor(() -> in(create, R.id.trSubSpn).getVisibility() == View.VISIBLE);
        assertEquals(2, subCategory.getAdapter().getCount());
        ((Spinner) in(create, R.id.ticket_spnFlat)).setSelection(1);
        ((EditText) in(create, R.id.ticket_issueDetails)).setText("Bathroom pipe burst");
        // Urgent is a toggle pressed once, which is why IsUrgent reads true in the stored ticket.
        in(create, R.id.ticket_urgent).performClick();
        idle();
        in(create, R.id.ticket_btnSubmit).performClick();
        confirm();
        waitFor(() -> text(create, R.id.ticket_error).equals("You have successfully created the Ticket."));

        // The raised ticket is looked up as 1004; its fields are joined into one string so a
        // single assertion compares them all, while the issue text is stored apart as a
        // ticket_note row.
        JSONObject raised = ticket("1004");
        assertEquals("1 1 102 true 2 1", raised.getString("Category") + " " + raised.getString("SubCategory") + " "
                + raised.getString("Flat") + " " + raised.getString("IsUrgent") + " " + raised.getString("IssueType") + " " + raised.getString("Status"));
        assertEquals("Bathroom pipe burst", server.find("ticket_note", "TicketId", "1004").getString("Note"));

        OpenTicketFragment01 open = page(tile, OpenTicketFragment01.class);
        ((EditText) in(open, R.id.etSearch)).setText("pipe burst");
        in(open, R.id.bnSearch).performClick();
        RecyclerView list = in(open, R.id.rVTicket);
        waitFor(() -> list.getAdapter() != null);
        // A RecyclerView only creates item views during layout, so it is measured and laid out at
        // 600 by 600 before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 600);
        assertEquals(1, list.getChildCount());
        assertEquals("1004", ((TextView) list.getChildAt(0).findViewById(R.id.tvTicketNo)).getText().toString());
        assertEquals("Plumbing", ((TextView) list.getChildAt(0).findViewById(R.id.tvCategory)).getText().toString());
    }

    @Test
    public void raisingRefusesMissingDetailsAndReportsAServerFailure() throws Exception {
        CreateTicketFragment01 create = page(openTile(), CreateTicketFragment01.class);
        waitFor(() -> ((Spinner) in(create, R.id.ticket_spnFlat)).getAdapter() != null);
        // Submitting with no issue details is refused by an alert before the confirm step.
        in(create, R.id.ticket_btnSubmit).performClick();
        assertEquals("Please fill all the details.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) in(create, R.id.ticket_issueDetails)).setText("Gate is stuck");
        // Pointing the static base URL at a missing path makes the submit request fail; the
        // finally restores it even when the wait fails.
        String url = Society360AdminDataStore.URL;
        Society360AdminDataStore.URL = server.url() + "/missing/";
        try {
            in(create, R.id.ticket_btnSubmit).performClick();
            confirm();
            waitFor(() -> text(create, R.id.ticket_error).equals("Something went wrong. Try again later."));
        } finally {
            Society360AdminDataStore.URL = url;
        }
        // The failure shows both as the screen's error text and as a toast, and the ticket table
        // stays at three rows, so nothing was added.
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.rows("ticket").size());
    }

    @Test
    public void openTicketsAreFilteredByNumberAndPickedDatesAndOneIsClosed() throws Exception {
        OpenTicketFragment01 open = page(openTile(), OpenTicketFragment01.class);
        waitFor(() -> ((Spinner) in(open, R.id.ticket_spnService)).getAdapter() != null && ((Spinner) in(open, R.id.ticket_spnFlat)).getAdapter() != null);
        ((EditText) in(open, R.id.etSearch)).setText("no such ticket");
        in(open, R.id.bnSearch).performClick();
        waitFor(() -> text(open, R.id.tvError).equals("No Data Available."));

        ((EditText) in(open, R.id.ticket_ticNo)).setText("1001");
        ViewGroup rows = filter(open);
        assertEquals(1, rows.getChildCount());
        assertEquals("1001", ticketNo(rows, 0));
        // Popping the back stack leaves the result screen and returns to the tab, whose ticket
        // number is then cleared so that only the from date filters.
        main.getSupportFragmentManager().popBackStack();
        ((EditText) in(open, R.id.ticket_ticNo)).setText("");
        in(open, R.id.ticket_fromDate).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 is the eleventh month; with only this from date
        // set, ticket 1002 is the single match.
        from.updateDate(2026, 10, 15);
        from.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        rows = filter(open);
        assertEquals(1, rows.getChildCount());
        assertEquals("1002", ticketNo(rows, 0));

        // Tapping a result row opens its edit screen; the wait covers the header text and both
        // spinner adapters, which load separately.
        rows.getChildAt(0).performClick();
        idle();
        EditOpenTicketFragment edit = (EditOpenTicketFragment) main.getCurrentFragment();
        waitFor(() -> text(edit, R.id.tv_editOpenTicket_ticketId).equals("C 1002") && ((Spinner) in(edit, R.id.spn_editOpenTicket_servicedBy)).getAdapter() != null
                && ((Spinner) in(edit, R.id.spn_editOpenTicket_category)).getAdapter() != null);
        assertEquals("A-102", text(edit, R.id.tv_editOpenTicket_flat));
        ((Spinner) in(edit, R.id.spn_editOpenTicket_status)).setSelection(3);
        ((EditText) in(edit, R.id.tv_editOpenTicket_notes)).setText("Bulb replaced");
        // After status position 3 and the notes are set, a quote is attached before saving; the
        // edit screen losing its view marks a finished save.
        pickQuote(edit, R.id.btn_editOpenTicket_upload);
        in(edit, R.id.btn_editOpenTicket_save).performClick();
        waitFor(() -> edit.getView() == null);
        assertQuoteStored("1002");
        // The saved ticket keeps category 2 while Status becomes 3, IsActive false and IsDeleted
        // true, with the new notes.
        JSONObject closed = ticket("1002");
        assertEquals("3 false true Bulb replaced 2", closed.getString("Status") + " " + closed.getString("IsActive") + " "
                + closed.getString("IsDeleted") + " " + closed.getString("Notes") + " " + closed.getString("Category"));
    }

    /** Opens an edit screen on ticket 1002 while the server can't be reached and presses Save. */
    private void saveWithoutLists(BaseFragment edit, int save, int error) {
        // The edit screen is opened straight from main rather than through the tile, and the URL
        // is broken first so its spinner lists never load.
        main = startMain();
        String url = Society360AdminDataStore.URL;
        Society360AdminDataStore.URL = server.url() + "/missing/";
        try {
            Bundle args = new Bundle();
            // The edit screens read the ticket id from the "id" argument, which is set before the
            // fragment is shown.
            args.putString("id", "1002");
            edit.setArguments(args);
            main.changeFragmentMain(edit);
            idle();
            // Save is pressed while the lists are still empty, and the screen's error view must
            // carry the retry message.
            in(edit, save).performClick();
            assertEquals("Lists are not loaded yet, please try again.", text(edit, error));
        } finally {
            Society360AdminDataStore.URL = url;
        }
    }

    @Test
    public void savingAnOpenTicketBeforeItsListsLoadAsksToRetry() throws Exception {
        // One helper covers both edit screens since they differ only in their view ids.
        saveWithoutLists(new EditOpenTicketFragment(), R.id.btn_editOpenTicket_save, R.id.btn_editOpenTicket_erroText);
    }

    @Test
    public void savingAClosedTicketBeforeItsListsLoadAsksToRetry() throws Exception {
        saveWithoutLists(new EditCloseTicketFragment(), R.id.btn_editCloseTicket_save, R.id.btn_editCloseTicket_erroText);
    }

    @Test
    public void aClosedTicketIsFoundAndReopened() throws Exception {
        // Ticket 1003 is given AssetId 2 before the tile opens, and the reopened ticket is checked
        // to still carry it after saving.
        ticket("1003").put("AssetId", "2");
        TicketManagementFragment tile = openTile();
        ((android.support.v4.view.ViewPager) in(tile, R.id.viewpager)).setCurrentItem(2);
        idle();
        CloseTicketFragment01 close = page(tile, CloseTicketFragment01.class);
        RecyclerView list = in(close, R.id.rVTicket);
        waitFor(() -> list.getAdapter() != null && ((Spinner) in(close, R.id.ticket_spnFlat)).getAdapter() != null);
        // Before any filter, the closed list holds a single ticket.
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) in(close, R.id.ticket_ticNo)).setText("1003");
        ViewGroup rows = filter(close);
        assertEquals("1003", ticketNo(rows, 0));
        rows.getChildAt(0).performClick();
        idle();
        EditCloseTicketFragment edit = (EditCloseTicketFragment) main.getCurrentFragment();
        Spinner status = in(edit, R.id.spn_editCloseTicket_status);
        waitFor(() -> text(edit, R.id.tv_editCloseTicket_ticketId).endsWith("1003") && ((Spinner) in(edit, R.id.spn_editCloseTicket_servicedBy)).getAdapter() != null
                && ((Spinner) in(edit, R.id.spn_editCloseTicket_category)).getAdapter() != null);
        // A closed ticket opens with "Close" selected and position 0 reopens it; the save is
        // awaited through the server row, whose Status turns to "0", rather than through the
        // screen.
        assertEquals("Close", status.getSelectedItem());
        status.setSelection(0);
        pickQuote(edit, R.id.btn_editCloseTicket_upload);
        in(edit, R.id.btn_editCloseTicket_save).performClick();
        waitFor(() -> ticket("1003").optString("Status").equals("0"));
        // Reopening leaves IsActive true, ServiceBy 71 and the AssetId set at the start of this
        // test.
        assertEquals("true 71 2", ticket("1003").getString("IsActive") + " " + ticket("1003").getString("ServiceBy") + " " + ticket("1003").getString("AssetId"));
        assertQuoteStored("1003");
    }

    @Test
    public void theRaiserIsShownAndMailed() throws Exception {
        // Ticket 1001's edit screen is opened directly, without the tile.
        main = startMain();
        EditOpenTicketFragment edit = new EditOpenTicketFragment();
        Bundle args = new Bundle();
        args.putString("id", "1001");
        edit.setArguments(args);
        main.changeFragmentMain(edit);
        idle();
        waitFor(() -> text(edit, R.id.tv_editOpenTicket_openedBy).equals("Meera Iyer"));
        // The opened-by name acts as a link to the raiser's profile, whose name, flat and
        // occupation are then checked.
        in(edit, R.id.tv_editOpenTicket_openedBy).performClick();
        idle();
        ProfileFragment profile = (ProfileFragment) main.getCurrentFragment();
        waitFor(() -> text(profile, R.id.tv_profileFragment_name).contains("Meera Iyer"));
        assertTrue(text(profile, R.id.tv_profileFragment_flat).contains("A-101"));
        assertTrue(text(profile, R.id.tv_profileFragment_occupation).contains("Architect"));

        // The profile's send-email menu item opens the mail screen with the raiser's name as
        // recipient; sending with an empty subject and message is refused with an error.
        shadowOf(main).clickMenuItem(R.id.action_send_email);
        idle();
        TicketSendEmailFragment mail = (TicketSendEmailFragment) main.getCurrentFragment();
        assertEquals("Meera Iyer", text(mail, R.id.et_noticeCatSendMail_to));
        in(mail, R.id.btn_noticeCatSendMail_sendEmail).performClick();
        assertEquals("Please fill all available field.", text(mail, R.id.et_noticeCatSendMail_errorText));
        ((EditText) in(mail, R.id.et_noticeCatSendMail_subject)).setText("Your ticket");
        ((EditText) in(mail, R.id.et_noticeCatSendMail_message)).setText("The plumber comes tomorrow.");
        in(mail, R.id.btn_noticeCatSendMail_sendEmail).performClick();
        waitFor(() -> text(mail, R.id.et_noticeCatSendMail_errorText).equals("Mail sent successfully"));
        // The first outbox row holds the mail, and its To field is the raiser's email address
        // rather than the name shown on screen.
        JSONObject sent = server.rows("outbox").get(0);
        assertEquals("meera.iyer@greenpark.example Your ticket", sent.getString("To") + " " + sent.getString("Subject"));
    }

    /** The document the system picker hands back: one file with its name and size. */
    public static class PickedFile extends ContentProvider {
        /**
         * Set by pickQuote before the provider is used; every query and open serves this one file
         * whatever URI is asked for.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row holding the file's display name and length in bytes,
            // ignoring the projection, selection and order.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Reports text/plain for every URI.
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are unsupported: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTicketWithAFileGoesThroughUploadFileAndTheNextCarriesNone() throws Exception {
        CreateTicketFragment01 create = page(openTile(), CreateTicketFragment01.class);
        waitFor(() -> ((Spinner) in(create, R.id.ticket_spnFlat)).getAdapter() != null);

        // Picking a file before submitting shows its name in the error view as a pending upload.
        pickQuote(create, R.id.ticket_btnUpload);
        assertEquals("File to upload: quote.txt", text(create, R.id.ticket_error));
        ((EditText) in(create, R.id.ticket_issueDetails)).setText("Quote attached");
        in(create, R.id.ticket_btnSubmit).performClick();
        confirm();
        // With a file attached, the submit starts the UploadFile service; Robolectric only records
        // started services, so the test takes that intent, runs an UploadFile with it, and waits
        // for its toast.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UploadFile.class, upload).create().startCommand(0, 1);
        waitFor(() -> "Ticket created".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("You have successfully created the Ticket.", text(create, R.id.ticket_error));
        JSONObject note = server.find("ticket_note", "TicketId", "1004");
        // The note row carries both the issue text and the file name, and the file reaches the
        // server under the new ticket's folder.
        assertEquals("Quote attached quote.txt", note.getString("Note") + " " + note.getString("FileName"));
        assertQuoteStored("1004");

        ((EditText) in(create, R.id.ticket_issueDetails)).setText("No file this time");
        in(create, R.id.ticket_btnSubmit).performClick();
        confirm();
        waitFor(() -> server.find("ticket_note", "TicketId", "1005") != null);
        assertEquals("", server.find("ticket_note", "TicketId", "1005").getString("FileName"));
    }

}
