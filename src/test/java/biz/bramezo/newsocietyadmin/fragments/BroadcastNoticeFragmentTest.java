/*
 * Exercises the notice screens opened from home's create_notice button: active and pending lists,
 * sending with and without a file, categories and mailing. Each effect is checked against the
 * server's notice, notice_file and outbox tables. Screens stack in content_frame, so top() and
 * in() search only the fragment shown last. rows() polls until the list reaches an exact count,
 * answer() checks the latest alert's message and presses a button, and notice() reads a row back
 * by Ref_NoticeId. Before any test sends, the server holds four notices, ids 1 to 4, and a sent
 * notice becomes id 5.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.service.UploadFile;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BroadcastNoticeFragmentTest extends AppTestSupport {

    private MainActivity main;

    private void openNotices() {
        main = startMain();
        view(main, R.id.create_notice).performClick();
        idle();
    }


    private Fragment top() {
        // findFragmentById returns the fragment added to the container most recently, which is the
        // screen on top.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the screen on top (earlier screens stay below it). */
    @SuppressWarnings("unchecked")
    private <T extends android.view.View> T in(int id) {
        // The unchecked cast lets callers assign the result to any View type; the wrong type
        // throws ClassCastException at that assignment.
        return (T) top().getView().findViewById(id);
    }

    private String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's rows once it shows the number given. */
    private LinearLayout rows(int count) {
        // The null check covers the moment a fragment's view is being swapped. Because the count
        // must match exactly, rows(0) waits until the list is emptied.
        waitFor(() -> in(R.id.fragmentViewMerge) != null && ((LinearLayout) in(R.id.fragmentViewMerge)).getChildCount() == count);
        return in(R.id.fragmentViewMerge);
    }

    private void tab(int id) {
        in(id).performClick();
        // Idling lets the tab's fragment switch finish before the next lookup.
        idle();
    }

    private static void answer(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title argument is compared with the dialog's message, since these alerts carry their
        // text as the message.
        assertEquals(title, shadowOf(dialog).getMessage().toString());
        // Idling after the press lets the work the answer posts start before the caller checks it.
        dialog.getButton(button).performClick();
        idle();
    }


    private JSONObject notice(String id) {
        return server.find("notice", "Ref_NoticeId", id);
    }

    @Test
    public void activeNoticesAreListedAndDeleted() throws Exception {
        openNotices();
        // The member filter, selected by default, lists notice 1 and the non-member filter lists
        // notice 2.
        LinearLayout members = rows(1);
        assertEquals("Buy/Rent/Sell", text(members.getChildAt(0), R.id.et_notice_type));
        assertEquals("2BHK flat for rent in B Wing", text(members.getChildAt(0), R.id.et_desp));
        assertEquals("2027/01/31", text(members.getChildAt(0), R.id.et_expDate));
        assertEquals("18000", text(members.getChildAt(0), R.id.et_email));

        in(R.id.rbtn_nonMem).performClick();
        LinearLayout others = rows(1);
        assertEquals("Water tank cleaning on Sunday", text(others.getChildAt(0), R.id.et_desp));
        others.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        waitForToast("Notice deleted");
        // Deleting marks the server row with IsDeleted "1" rather than removing it.
        assertEquals("1", notice("2").getString("IsDeleted"));
        idle();
        // After the delete the list screen stays on top, and reopening the non-member filter shows
        // no rows.
        assertTrue(top() instanceof BroadcastNoticeFragment);
        in(R.id.rbtn_nonMem).performClick();
        rows(0);

        // A notice gone from the server meanwhile is a server failure.
        in(R.id.rbtn_member).performClick();
        LinearLayout again = rows(1);
        // The row is removed on the server after the list loaded, so the delete targets a notice
        // that no longer exists and the app shows its generic failure toast.
        server.delete("notice", "Ref_NoticeId", "1");
        again.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        waitForToast("Something went wrong. Please try again later.");
    }

    @Test
    public void activeNoticeOpensForEditAndIsDeactivated() throws Exception {
        openNotices();
        rows(1);
        // Going to the pending tab and back checks that the active list reloads to its single row
        // before it is edited.
        tab(R.id.tb_notUnapp);
        rows(2);
        tab(R.id.tb_notAct);
        rows(1).getChildAt(0).findViewById(R.id.btnNotEdit).performClick();
        idle();
        assertTrue(top() instanceof ActiveEditNoticeFragment);
        assertEquals("Buy/Rent/Sell", ((EditText) in(R.id.notice_type)).getText().toString());
        assertEquals("2BHK flat for rent in B Wing", ((EditText) in(R.id.brief_description)).getText().toString());
        assertEquals("Buy and Sell", ((EditText) in(R.id.notice_category)).getText().toString());
        assertEquals("Active Notice", main.getSupportActionBar().getTitle().toString());

        in(R.id.btn_DeNoti).performClick();
        // The neutral button confirms in these dialogs.
        answer("Do you want to De-activate Notice?", AlertDialog.BUTTON_NEUTRAL);
        waitForToast("Notice de-activated");
        assertEquals("0", notice("1").getString("IsActive"));
        // After a successful de-activation the button is disabled.
        assertFalse(in(R.id.btn_DeNoti).isEnabled());
    }

    /**
     * The click and idle end either in a validation alert or in the send confirmation, which
     * callers check with answer().
     */
    private void fillNotice(String title, String date, String email, String details) {
        ((EditText) in(R.id.notice_Title)).setText(title);
        ((EditText) in(R.id.notice_endDate)).setText(date);
        ((EditText) in(R.id.notice_Email)).setText(email);
        ((EditText) in(R.id.notice_Details)).setText(details);
        in(R.id.noticeBtnSend).performClick();
        idle();
    }

    @Test
    public void noticeIsCheckedAndSentForApproval() throws Exception {
        openNotices();
        tab(R.id.tb_notSend);
        fillNotice("Diwali party", "", "asha.rao@greenpark.example", "In the club house.");
        // The empty date trips the all-fields check before the e-mail format is ever looked at.
        answer("Please fill all the details.", AlertDialog.BUTTON_NEUTRAL);
        fillNotice("Diwali party", "2027/01/05", "asha.rao", "In the club house.");
        answer("Give valid E-mail.", AlertDialog.BUTTON_NEUTRAL);
        // Neither refused attempt added a row; the table still holds the four notices.
        assertEquals(4, server.rows("notice").size());

        in(R.id.rbtn_admin).performClick();
        fillNotice("Diwali party", "2027/01/05", "asha.rao@greenpark.example", "In the club house.");
        answer("Do you want to send Notice?", AlertDialog.BUTTON_NEUTRAL);
        // Success is reported in the notice_error text rather than a toast, and the form is then
        // cleared and its send button disabled.
        waitFor(() -> "Notice created and sent for approval".equals(text(top().getView(), R.id.notice_error)));
        assertEquals("", ((EditText) in(R.id.notice_Title)).getText().toString());
        assertFalse(in(R.id.noticeBtnSend).isEnabled());
        JSONObject sent = notice("5");
        assertEquals("Diwali party", sent.getString("BriefDescription"));
        // With rbtn_admin picked, the stored notice has Ref_NoticeTypeID "1"; the untouched poll
        // switch leaves EnableParticipationPoll at "0".
        assertEquals("1", sent.getString("Ref_NoticeTypeID"));
        assertEquals("2027/01/05", sent.getString("NoticeExpirtyDate"));
        assertEquals("0", sent.getString("IsApproved"));
        assertEquals("0", sent.getString("EnableParticipationPoll"));

        tab(R.id.tb_notUnapp);
        // A sent notice awaits approval, so it appears third in the pending list after the two
        // there before.
        assertEquals("Diwali party", text(rows(3).getChildAt(2), R.id.et_desp));
    }

    @Test
    public void noticeWithAFileGoesThroughUploadFileAndAnswersOnce() throws Exception {
        openNotices();
        tab(R.id.tb_notSend);
        // The send tab is tapped twice, and the form must still take the file afterwards.
        tab(R.id.tb_notSend);
        byte[] minutes = "Minutes of the meeting".getBytes("UTF-8");
        Uri picked = Uri.parse("content://picker/minutes.txt");
        // The content resolver serves these bytes for the picked URI. The cursor maps DISPLAY_NAME
        // to column 0 and any other column, such as the size, to column 1, giving the name
        // "minutes.txt" and the size "22", the byte length of the text.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(minutes));
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return column.equals(OpenableColumns.DISPLAY_NAME) ? 0 : 1; }
            public String getString(int column) { return column == 0 ? "minutes.txt" : String.valueOf(minutes.length); }
            public boolean isNull(int column) { return false; }
            public void close() { }
        });
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        in(R.id.btnUpload).performClick();
        // With the storage permission granted, the upload click starts a picker for a result,
        // which is read back here.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Returning the URI as the picker's result makes the fragment record the file's display
        // name in filename.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("minutes.txt", ((BroadcastNoticeFragment) top()).filename);

        // Switching notice_Enable on is stored as EnableParticipationPoll "1".
        in(R.id.notice_Enable).performClick();
        fillNotice("AGM minutes", "2027/02/01", "asha.rao@greenpark.example", "Attached.");
        answer("Do you want to send Notice?", AlertDialog.BUTTON_NEUTRAL);
        Intent upload = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals("CreateNotice", upload.getStringExtra("URL"));
        // Robolectric only records started services, so UploadFile is built and its intent handled
        // by hand to perform the upload.
        Robolectric.buildIntentService(UploadFile.class, upload).create().handleIntent();
        idle();
        assertEquals("Notice created and sent for approval", ShadowToast.getTextOfLatestToast());
        // Exactly one toast shows the result is announced once, even though both the service and
        // the fragment take part in the send.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(top() instanceof HomeFragment);
        assertEquals("AGM minutes", notice("5").getString("BriefDescription"));
        assertEquals("1", notice("5").getString("EnableParticipationPoll"));
        assertEquals("minutes.txt", server.find("notice_file", "Ref_NoticeId", "5").getString("FileName"));
        // The uploaded bytes are stored under /Uploads/Notice/ as id, underscore, file name:
        // 5_minutes.txt for notice 5.
        assertArrayEquals(minutes, server.getFile("/Uploads/Notice/5_minutes.txt"));
    }

    @Test
    public void pendingNoticesAreApprovedOrDeactivated() throws Exception {
        openNotices();
        rows(1);
        tab(R.id.tb_notUnapp);
        LinearLayout pending = rows(2);
        assertEquals("Lost a black umbrella near the gate", text(pending.getChildAt(0), R.id.et_desp));
        assertEquals("ravi.kumar@greenpark.example", text(pending.getChildAt(0), R.id.et_email));
        pending.getChildAt(0).findViewById(R.id.btnNotEdit).performClick();
        idle();
        // The pending notice's details arrive from the server after the screen opens, so the test
        // waits for the description.
        waitFor(() -> ((EditText) in(R.id.detail_desp)).getText().length() > 0);
        assertEquals("Please leave it with the security desk.", ((EditText) in(R.id.detail_desp)).getText().toString());
        assertEquals("General", ((EditText) in(R.id.notice_type)).getText().toString());
        in(R.id.btn_AppNot).performClick();
        answer("Do you want to Approve Notice?", AlertDialog.BUTTON_NEUTRAL);
        waitForToast("Notice approved");
        assertEquals("1", notice("3").getString("IsApproved"));
        // Approving also disables the De-activate button.
        assertFalse(in(R.id.btn_DeNoti).isEnabled());

        main.onBackPressed();
        idle();
        tab(R.id.tb_notUnapp);
        rows(1).getChildAt(0).findViewById(R.id.btnNotEdit).performClick();
        idle();
        // The wait on notice 4's text ensures the screen holds the second pending notice before it
        // is de-activated.
        waitFor(() -> "Lift maintenance on Friday".equals(((EditText) in(R.id.brief_description)).getText().toString()));
        in(R.id.btn_DeNoti).performClick();
        answer("Do you want to De-activate Notice?", AlertDialog.BUTTON_NEUTRAL);
        waitForToast("Notice de-activated");
        assertEquals("0", notice("4").getString("IsActive"));

        main.onBackPressed();
        idle();
        tab(R.id.tb_notUnapp);
        rows(0);
        tab(R.id.tb_notAct);
        // Once both pending notices are handled, the pending list is empty and the active list has
        // grown from one row to two.
        assertEquals(2, rows(2).getChildCount());
    }

    @Test
    public void noticeIsPutIntoACategoryAndDeletedFromTheList() throws Exception {
        openNotices();
        tab(R.id.tb_category);
        // The category tab lists notices 1 and 2, with the poster's name and posting date on each
        // row.
        LinearLayout listed = rows(2);
        assertEquals("Ravi Kumar", text(listed.getChildAt(0), R.id.tv_noticeCatSingleView_noticeBy));
        assertEquals("2026/12/05", text(listed.getChildAt(1), R.id.tv_noticeCatSingleView_postedOn));
        listed.getChildAt(1).performClick();
        idle();
        assertTrue(top() instanceof NoticeCategoryDetailsFragment);
        assertEquals("Water tank cleaning on Sunday", text(top().getView(), R.id.tv_noticeCatDetails_desc));
        Spinner categories = in(R.id.spn_noticeCatDetails_noticeType);
        waitFor(() -> categories.getAdapter() != null);
        // The spinner position is found by its label. Saving stores Category "3" and IsCategorySet
        // "1" on the server.
        categories.setSelection(((ArrayAdapter<String>) categories.getAdapter()).getPosition("Events"));
        in(R.id.btn_noticeCatDetails_saveNotice).performClick();
        waitFor(() -> "Notice added to Events".equals(text(top().getView(), R.id.tv_noticeCatDetails_errorText)));
        assertEquals("3", notice("2").getString("Category"));
        assertEquals("1", notice("2").getString("IsCategorySet"));

        main.onBackPressed();
        idle();
        tab(R.id.tb_category);
        rows(2).getChildAt(0).findViewById(R.id.btn_noticeCatSingleView_deleteNotice).performClick();
        // The delete is confirmed with the positive button. Its result then comes in a second
        // alert, which is polled for before being dismissed.
        answer("Delete Notice ?", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Notice deleted".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        answer("Notice deleted", AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", notice("1").getString("IsDeleted"));
        // The list reloads to just notice 2.
        assertEquals("Water tank cleaning on Sunday", text(rows(1).getChildAt(0), R.id.tv_noticeCatSingleView_desc));
    }

    @Test
    public void noticeIsMailedFromItsCategoryScreen() throws Exception {
        openNotices();
        tab(R.id.tb_category);
        rows(2).getChildAt(0).performClick();
        idle();
        // The detail screen's menu action opens SendEmailFragment. Its To field is filled with the
        // poster's address from the server, hence the wait that follows.
        shadowOf(main).clickMenuItem(R.id.action_send_email);
        idle();
        assertTrue(top() instanceof SendEmailFragment);
        EditText to = in(R.id.et_noticeCatSendMail_to);
        waitFor(() -> "ravi.kumar@greenpark.example".equals(to.getText().toString()));
        in(R.id.btn_noticeCatSendMail_sendEmail).performClick();
        // With reply-to, subject and message empty, the refusal appears at once in the error text.
        assertEquals("Please fill all available field.", text(top().getView(), R.id.et_noticeCatSendMail_errorText));

        ((EditText) in(R.id.et_noticeCatSendMail_replyTo)).setText("asha.rao@greenpark.example");
        ((EditText) in(R.id.et_noticeCatSendMail_subject)).setText("Your flat notice");
        ((EditText) in(R.id.et_noticeCatSendMail_message)).setText("Is B-204 still available?");
        in(R.id.btn_noticeCatSendMail_sendEmail).performClick();
        waitFor(() -> "Mail sent".equals(text(top().getView(), R.id.et_noticeCatSendMail_errorText)));
        assertFalse(in(R.id.btn_noticeCatSendMail_sendEmail).isEnabled());
        // A sent mail becomes an outbox row of Kind "Email", holding the recipient and message as
        // typed.
        JSONObject mail = server.find("outbox", "Kind", "Email");
        assertEquals("ravi.kumar@greenpark.example", mail.getString("To"));
        assertEquals("Is B-204 still available?", mail.getString("Message"));
    }

    @Test
    public void activeNoticesWhoseReplyDoesNotParseLeaveTheScreenUsable() throws Exception {
        // A quote in the text: the list strips the reply's backslashes, so it no longer parses.
        notice("1").put("BriefDescription", "2BHK \"B Wing\" flat for rent");
        openNotices();
        // The loading dialog is captured right after opening. Waiting for it to close shows that
        // the failed parse still dismisses it.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !loading.isShowing());
        in(R.id.rbtn_nonMem).performClick();
        // Notice 2, which has no quote, is still listed under the non-member filter.
        assertEquals("Water tank cleaning on Sunday", text(rows(1).getChildAt(0), R.id.et_desp));
    }

}
