/*
 * Drives the meetings screens under Robolectric from the home grid: creating, the open and closed
 * lists, searches, editing and attachments. Tests check toasts, dialogs, list rows and the
 * server's meeting, meeting_agenda and meeting_file rows. The activity is kept in a field so
 * openMeetings can go back to the grid after a screen returns home. Views are always looked up in
 * the fragment currently in content_frame. tab and editRow wait for asynchronous loads, and topics
 * forces a measure and layout so the RecyclerView creates rows that can be read. One test swaps
 * server handlers and restores them with Failures.restore in finally.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import societyserver.Failures;

@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentTest extends AppTestSupport {

    /**
     * Null until openMeetings first starts the activity; later calls reuse the same one.
     */
    private MainActivity main;

    /** Home → the Meetings tile, which opens on the Create tab. */
    private void openMeetings() {
        if (main == null) {
            main = startMain();
        }
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 1, 1);
        idle();
    }

    private Fragment top() {
        // The fragment in content_frame changes as screens open, so each on() lookup follows the
        // newest one.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the screen on top (the Meetings tabs stay underneath the screens they open). */
    @SuppressWarnings("unchecked")
    private <T extends View> T on(int id) {
        // Throws NullPointerException if the top fragment has no view; a wrong T only fails at the
        // caller's use as ClassCastException.
        return (T) top().getView().findViewById(id);
    }

    private void tab(int id) {
        on(id).performClick();
        RecyclerView list = on(R.id.rVOpenMeeting);
        // Either outcome ends the wait: a loaded adapter or the visible error text, which the
        // reply-parse test relies on.
        waitFor(() -> list.getAdapter() != null || on(R.id.tvError).getVisibility() == View.VISIBLE);
    }

    /** The topics the list shows, laid out as on screen. */
    private String topics() {
        RecyclerView list = on(R.id.rVOpenMeeting);
        // RecyclerView only creates child rows once measured and laid out; the 480 by 2000 size
        // lets every listed row be created, and callers that ignore the result call topics() just
        // to lay out the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        StringBuilder topics = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each topic is followed by a semicolon, so rows A and B give "A;B;".
            topics.append(((TextView) list.getChildAt(i).findViewById(R.id.tvTopic)).getText()).append(';');
        }
        return topics.toString();
    }

    private void clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        idle();
    }


    private void editRow(int row) {
        ((RecyclerView) on(R.id.rVOpenMeeting)).getChildAt(row).findViewById(R.id.btnEdit).performClick();
        idle();
        // The topic being filled in shows the meeting's details have loaded into the edit screen.
        waitFor(() -> top() instanceof EditMeetingFragment && !((EditText) on(R.id.et_topic)).getText().toString().isEmpty());
    }

    /** Touches the time field and sets its picker. */
    private void pickTime(int hour, int minute) {
        // The field opens its picker on a touch down rather than a click; the event has zero
        // times, position (0, 0) and no meta state.
        on(R.id.meeting_from_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** What the system's file picker reports of the picked file. */
    private static class PickedFile extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            // A single row is reported, always positioned as present.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : 1;
        }

        @Override
        public String getString(int column) {
            return column == 0 ? "vendors.txt" : "13";
        }

        @Override
        public boolean isNull(int column) {
            // No column is ever reported null, so both values are always read.
            return false;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void aCreatedMeetingIsListedAsOpen() throws Exception {
        openMeetings();
        assertEquals("Meetings", main.getSupportActionBar().getTitle().toString());
        on(R.id.btnCreatMetng).performClick();
        waitForToast("Please fill the meeting topic and date");
        // The empty form is refused with no meeting added; three meetings are there beforehand.
        assertEquals(3, server.rows("meeting").size());

        ((EditText) on(R.id.et_topic)).setText("Lift upgrade");
        ((EditText) on(R.id.atv_dob)).setText("25/12/2030");
        ((EditText) on(R.id.et_venue)).setText("Lobby");
        ((EditText) on(R.id.et_agenda)).setText("Choose a vendor");
        pickTime(14, 30);
        // The field shows 12-hour time, while the server receives 14 and 30, as asserted below.
        assertEquals("2:30 PM", ((EditText) on(R.id.meeting_from_time)).getText().toString());
        on(R.id.rbtnOwnr).performClick();
        on(R.id.chkDays).performClick();
        Uri picked = Uri.parse("content://files.example/vendors.txt");
        // The cursor and stream are registered for the same Uri, so the app can read both the name
        // and the bytes of the picked file.
        shadowOf(main.getContentResolver()).setCursor(picked, new PickedFile());
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("Vendors: A, B".getBytes(StandardCharsets.UTF_8)));
        on(R.id.btn_upload).performClick();
        // Hands the picked Uri back as the result of the activity the upload click started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("File to upload: vendors.txt", ((TextView) on(R.id.tvFileName)).getText().toString());
        on(R.id.btnCreatMetng).performClick();
        waitForToast("Created Successfully");
        idle();
        JSONObject meeting = server.find("meeting", "MeetingTopic", "Lift upgrade");
        // The date is stored as typed; the owners choice and the alert checkbox end up as the two
        // 2s here.
        assertEquals("25/12/2030 14:30 Lobby 2 2", meeting.getString("Date") + " " + meeting.getString("MeetingTHour") + ":"
                + meeting.getString("MeetingTMin") + " " + meeting.getString("Venue") + " "
                + meeting.getString("Ref_AttendeesType_Id") + " " + meeting.getString("SendAlert"));
        assertEquals("Choose a vendor", server.find("meeting_agenda", "MeetingID", meeting.getString("Ref_Meeting_Id")).getString("AgendaDescription"));
        JSONObject file = server.find("meeting_file", "MeetingID", meeting.getString("Ref_Meeting_Id"));
        // The stored file path is read from its second character on to fetch the uploaded bytes.
        assertEquals("Vendors: A, B", new String(server.getFile(file.getString("FilePath").substring(1)), StandardCharsets.UTF_8));
        // Creating returns to home, so openMeetings clicks the tile again to reach the lists.
        assertTrue(top() instanceof HomeFragment);

        openMeetings();
        tab(R.id.tb_mtgOpen);
        // The new meeting joins the two open ones, and the closed tab still lists only the repair.
        assertEquals("Annual General Meeting;Festival planning;Lift upgrade;", topics());
        tab(R.id.tb_mtgClose);
        assertEquals("Water tank repair;", topics());
    }

    @Test
    public void searchesFindMeetingsByTypeAndEditOpensTheOneFound() throws Exception {
        openMeetings();
        tab(R.id.tb_mtgOpen);
        on(R.id.bnSearch).performClick();
        // Searching before choosing a search type shows a dialog instead of searching.
        assertEquals("Please Select the option to search for meetings.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        on(R.id.rbtn_agenda).performClick();
        ((EditText) on(R.id.etSearch)).setText("decoration");
        on(R.id.bnSearch).performClick();
        waitFor(() -> "Festival planning;".equals(topics()));
        editRow(0);
        assertEquals("20/10/2030", ((EditText) on(R.id.atv_dob)).getText().toString());

        // Back leaves the edit screen and returns to the tabs underneath.
        main.onBackPressed();
        idle();
        tab(R.id.tb_mtgClose);
        on(R.id.rbtn_min).performClick();
        on(R.id.meeting_btnSearch).performClick();
        // The neutral OK of the dialog opened by this search is what opens the closed meetings
        // screen.
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        LinearLayout rows = on(R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(top() instanceof CloseMeetingFragment);
        assertEquals("Water tank repair", ((TextView) rows.getChildAt(0).findViewById(R.id.et_topic)).getText().toString());
        // Time is shown as HH:mm here, with the hour padded.
        assertEquals("11:00", ((TextView) rows.getChildAt(0).findViewById(R.id.et_time)).getText().toString());

        // A meeting removed after the list was shown: its details fail to load.
        main.onBackPressed();
        idle();
        tab(R.id.tb_mtgOpen);
        // Only lays out the list so that row 0 exists.
        topics();
        // The meeting disappears after its row was shown, so loading its details fails with the
        // toast below.
        server.delete("meeting", "Ref_Meeting_Id", "1");
        ((RecyclerView) on(R.id.rVOpenMeeting)).getChildAt(0).findViewById(R.id.btnEdit).performClick();
        waitForToast("Something went wrong!");
    }

    @Test
    public void anEditedMeetingIsSaved() throws Exception {
        openMeetings();
        tab(R.id.tb_mtgOpen);
        topics();
        // Row 1 is meeting 2, the one checked on the server below.
        editRow(1);
        assertEquals("Update Meeting", ((TextView) on(R.id.btnCreatMetng)).getText().toString());
        ViewGroup committee = on(R.id.lL_lst_attendees);
        assertEquals("Meera Iyer", ((TextView) committee.getChildAt(0).findViewById(R.id.chkMemberName)).getText().toString());
        // The first office staff member starts checked.
        assertTrue(((CheckBox) ((ViewGroup) on(R.id.lL_lst_officeStaff)).getChildAt(0).findViewById(R.id.chkMember)).isChecked());

        ((EditText) on(R.id.et_venue)).setText("Terrace");
        pickTime(18, 5);
        // Toggles the first committee member; the IDs that end up saved are checked below.
        committee.getChildAt(0).findViewById(R.id.chkMember).performClick();
        on(R.id.btn_createMeeting_addAgenda).performClick();
        ViewGroup agenda = on(R.id.layout_container);
        ((EditText) agenda.getChildAt(1).findViewById(R.id.et_agenda)).setText("Lighting");
        on(R.id.btnCreatMetng).performClick();
        waitForToast("Updated Successfully");
        JSONObject meeting = server.find("meeting", "Ref_Meeting_Id", "2");
        // The minute is stored unpadded, so 18:05 becomes 18:5.
        assertEquals("Terrace 31 61 18:5", meeting.getString("Venue") + " " + meeting.getString("ManagmentCommitteeId") + " "
                + meeting.getString("OfficeStaffId") + " " + meeting.getString("MeetingTHour") + ":" + meeting.getString("MeetingTMin"));
        assertEquals(2, server.where("meeting_agenda", "MeetingID", "2").size());
    }

    @Test
    public void aMeetingWithoutADurationOpensForEditAtTheFirstDuration() throws Exception {
        server.find("meeting", "Ref_Meeting_Id", "2").put("Duration", "");
        openMeetings();
        tab(R.id.tb_mtgOpen);
        topics();
        editRow(1);
        // With an empty Duration, the spinner stays on its first entry.
        assertEquals("1 Hour", ((Spinner) on(R.id.spnDuration)).getSelectedItem());
    }

    @Test
    public void anAttachmentIsDownloadedAndDeleted() throws Exception {
        openMeetings();
        tab(R.id.tb_mtgOpen);
        topics();
        editRow(0);
        RecyclerView files = on(R.id.rVAttavhmentList);
        waitFor(() -> files.getAdapter() != null);
        // Laid out like topics() so the first attachment row exists.
        files.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 480, 800);
        View row = files.getChildAt(0);
        assertEquals("agm-agenda.txt Asha", ((TextView) row.findViewById(R.id.tvAttachment)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvUserName)).getText());

        row.findViewById(R.id.tvAttachment).performClick();
        waitForToast("File Downloaded Check SocietyDocs Folder In Downloads.");
        // The file is saved under Downloads/SocietyDocs, with the meeting ID prefixed to its name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SocietyDocs/1_agm-agenda.txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Parking rules"));

        // The stored content is replaced with null, so the second download fails with the error
        // toast.
        server.putFile("/Uploads/Meeting/1_agm-agenda.txt", null);
        row.findViewById(R.id.tvAttachment).performClick();
        waitForToast("Something went Wrong !!  Please Try Again Later");

        row.findViewById(R.id.tvDelete).performClick();
        // Deletion only happens once the confirm dialog's positive button is pressed.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("Delete Document Successfully");
        assertTrue(server.rows("meeting_file").isEmpty());
    }

    @Test
    public void topicsWithAQuoteAreListedAndFound() throws Exception {
        server.find("meeting", "Ref_Meeting_Id", "2").put("MeetingTopic", "Festival \"Diwali\" planning");
        server.find("meeting", "Ref_Meeting_Id", "3").put("MeetingTopic", "Water \"tank\" repair");
        openMeetings();
        tab(R.id.tb_mtgOpen);
        // Topics containing quotes are listed with the quotes kept.
        assertEquals("Annual General Meeting;Festival \"Diwali\" planning;", topics());
        on(R.id.rbtn_agenda).performClick();
        ((EditText) on(R.id.etSearch)).setText("decoration");
        on(R.id.bnSearch).performClick();
        waitFor(() -> "Festival \"Diwali\" planning;".equals(topics()));
        on(R.id.rbtn_topic).performClick();
        on(R.id.meeting_btnSearch).performClick();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        LinearLayout found = on(R.id.fragmentViewMerge);
        waitFor(() -> top() instanceof OpenMeetingFragment && found.getChildCount() > 0);
        // In the topic search result the festival meeting is the second row.
        assertEquals("Festival \"Diwali\" planning", ((TextView) found.getChildAt(1).findViewById(R.id.et_topic)).getText().toString());

        main.onBackPressed();
        idle();
        tab(R.id.tb_mtgClose);
        assertEquals("Water \"tank\" repair;", topics());
        on(R.id.rbtn_min).performClick();
        on(R.id.meeting_btnSearch).performClick();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        LinearLayout rows = on(R.id.fragmentViewMerge);
        waitFor(() -> top() instanceof CloseMeetingFragment && rows.getChildCount() > 0);
        assertEquals("Water \"tank\" repair", ((TextView) rows.getChildAt(0).findViewById(R.id.et_topic)).getText().toString());
    }

    @Test
    public void meetingsWhoseReplyDoesNotParseShowAMessage() throws Exception {
        try {
            // Neither reply is a list, so the open tab shows the error text and the search screen
            // shows a No Data Available row.
            server.on("OpenMeeting", body -> "not a list");
            server.on("OpenSearch", body -> "not a list");
            openMeetings();
            tab(R.id.tb_mtgOpen);
            assertEquals("Something went wrong!!", ((TextView) on(R.id.tvError)).getText().toString());
            on(R.id.rbtn_topic).performClick();
            on(R.id.meeting_btnSearch).performClick();
            clickDialog(AlertDialog.BUTTON_NEUTRAL);
            waitFor(() -> top() instanceof OpenMeetingFragment && ((LinearLayout) on(R.id.fragmentViewMerge)).getChildCount() > 0);
            assertEquals("No Data Available", ((TextView) ((LinearLayout) on(R.id.fragmentViewMerge)).getChildAt(0)).getText().toString());
        } finally {
            // Puts the handlers back even when an assertion fails.
            Failures.restore(server);
        }
    }

}
