/*
 * Exercises the member screens of the admin app under Robolectric: registering a new member,
 * editing, approving and deleting a pending one, and reporting a server failure. Static helpers
 * act on whichever fragment is on top of MainActivity, wait for spinner adapters before selecting,
 * and read or press the latest dialog. Each test reads the test server's app_user rows to check
 * what a screen sent. One test makes a server call fail through Failures, and restoreServer undoes
 * that after every test so later tests get a working server.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import societyserver.Failures;

@RunWith(RobolectricTestRunner.class)
public class UserManagementTest extends AppTestSupport {

    /**
     * Runs after each test, including those that inject no failure, so a failure set in one test
     * cannot reach the next.
     */
    @After
    public void restoreServer() {
        Failures.restore(server);
    }


    /**
     * Clicks a grid tile by position and lets the fragment change finish; these tests use position
     * 0 for the resident screens and 4 for the approved member list.
     */
    static void openTile(MainActivity main, int position) {
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, position, position);
        idle();
    }

    /** A view of the screen on top. */
    @SuppressWarnings("unchecked")
    static <T extends View> T on(MainActivity main, int id) {
        // Looks the id up in the current fragment's view, so it must be called after the screen
        // holding that view is on top.
        return (T) main.getCurrentFragment().getView().findViewById(id);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) on(main, id)).setText(text);
    }

    /**
     * Waits until the adapter exists and holds more than position entries, so selecting position 1
     * needs at least two loaded items, then idles so work started by the selection can run.
     */
    static void select(MainActivity main, int id, int position) {
        Spinner spinner = on(main, id);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        idle();
    }

    /** The message of the latest dialog, or null when none shows. */
    static String dialogMessage() {
        // Also null when the latest dialog has been dismissed or has no standard message view, as
        // with a date picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses OK on the latest dialog, a support AlertDialog or a platform one. */
    static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The support AlertDialog and the platform one are unrelated classes, so each needs its
        // own cast to reach getButton; both kinds are answered through the neutral button.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        idle();
    }

    /**
     * Fixes last name, flat and mobile; first name and email vary so tests can trip the name and
     * email checks.
     */
    private void fillNewMember(MainActivity main, String first, String email) {
        type(main, R.id.add_memFirst, first);
        type(main, R.id.add_memLast, "Shah");
        type(main, R.id.add_memFlat, "B-110");
        type(main, R.id.add_memMobNo, "9800000099");
        type(main, R.id.add_memEmailAdd, email);
    }

    /**
     * Opens tile 0, checks that the approved resident screen is on top, and sets the access and
     * block spinners; block position 1 is stored as Ref_Block_ID "2".
     */
    private MainActivity addMemberForm() {
        MainActivity main = startMain();
        openTile(main, 0);
        assertTrue(main.getCurrentFragment() instanceof Approved_Resident_Fragment);
        select(main, R.id.add_memSpnAccess, 0);
        select(main, R.id.add_memSpnBlock, 1);
        return main;
    }

    @Test
    public void memberIsRegisteredAsPending() throws Exception {
        MainActivity main = addMemberForm();
        fillNewMember(main, "Kiran", "kiran.shah@greenpark.example");
        ((android.widget.RadioButton) on(main, R.id.rbtn_typeTenant)).setChecked(true);
        on(main, R.id.btn_addMem).performClick();
        waitFor(() -> "User added successfully".equals(dialogMessage()));
        pressOk();
        assertEquals("", ((EditText) on(main, R.id.add_memFirst)).getText().toString());

        JSONObject added = server.find("app_user", "EmailID", "kiran.shah@greenpark.example");
        assertEquals("2", added.getString("Ref_Block_ID"));
        assertEquals("2", added.getString("ResidentType"));
        assertEquals("3", added.getString("LoginType"));
        assertEquals("false", added.getString("IsApproved"));
    }

    @Test
    public void registrationChecksItsFields() {
        MainActivity main = addMemberForm();
        TextView error = on(main, R.id.mem_Error);
        // The row count is taken first so the duplicate-email attempt can be shown to add nothing.
        int users = server.rows("app_user").size();
        // This email already belongs to an existing user, so the error view shows the duplicate
        // message.
        fillNewMember(main, "Kiran", "meera.joshi@greenpark.example");
        on(main, R.id.btn_addMem).performClick();
        waitFor(() -> "Email Or Mobile No. Already Exists".equals(error.getText().toString()));
        assertTrue(error.isShown());
        assertEquals(users, server.rows("app_user").size());

        // Each later case breaks one rule at a time and presses OK to close its alert before the
        // next: an empty first name, an email with nothing after @, then a digit in the first
        // name.
        type(main, R.id.add_memFirst, "");
        on(main, R.id.btn_addMem).performClick();
        assertEquals("Please fill all mandatory fields.", dialogMessage());
        assertEquals("Please fill all mandatory fields.", error.getText().toString());
        pressOk();

        fillNewMember(main, "Kiran", "kiran.shah@");
        on(main, R.id.btn_addMem).performClick();
        assertEquals("Email Id is not valid.", dialogMessage());
        pressOk();

        fillNewMember(main, "Kiran2", "kiran.shah@greenpark.example");
        on(main, R.id.btn_addMem).performClick();
        assertEquals("No number or special symbol allowed in first name or last name.", dialogMessage());
        pressOk();
    }

    private MainActivity unapprovedTab() {
        MainActivity main = startMain();
        openTile(main, 0);
        on(main, R.id.tb_unnMem).performClick();
        idle();
        return main;
    }

    @Test
    public void pendingMemberIsListedEditedAndApproved() throws Exception {
        // User 42 starts with designation 1 so that choosing position 1 is seen to change it to
        // "2".
        server.find("app_user", "Ref_User_ID", "42").put("Ref_Des_Id", "1");
        MainActivity main = unapprovedTab();
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Neha Kulkarni", ((TextView) rows.getChildAt(0).findViewById(R.id.et_name)).getText().toString());
        assertEquals("A Wing", ((TextView) rows.getChildAt(0).findViewById(R.id.et_block)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof Unn_Edit_Member_Fragment);
        // The edit screen fills from the server, so the test waits for the first name before
        // checking the date of birth.
        waitFor(() -> "Neha".equals(((EditText) on(main, R.id.add_memFirst)).getText().toString()));
        assertEquals("20/11/1990", ((EditText) on(main, R.id.atv_dob)).getText().toString());

        // An empty first name is refused before any confirmation is asked.
        type(main, R.id.add_memFirst, "");
        on(main, R.id.btn_addMem).performClick();
        assertEquals("Please fill all the mandatory details.", dialogMessage());
        pressOk();

        type(main, R.id.add_memFirst, "Neha S");
        select(main, R.id.add_memDesignation, 1);
        select(main, R.id.add_memSpnAccess, 1);
        on(main, R.id.atv_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is saved as 03 in DateOfBirth.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.CheckBox) on(main, R.id.chkUserMember)).setChecked(true);
        on(main, R.id.btn_addMem).performClick();
        // A valid edit asks for confirmation, and after OK the outcome appears in the screen's
        // error view.
        assertEquals("Do you want to Update the User?", dialogMessage());
        pressOk();
        TextView error = on(main, R.id.Mem_Error);
        waitFor(() -> "Member details updated successfully".equals(error.getText().toString()));
        JSONObject neha = server.find("app_user", "Ref_User_ID", "42");
        assertEquals("Neha S", neha.getString("FirstName"));
        assertEquals("2", neha.getString("Ref_Des_Id"));
        assertEquals("2", neha.getString("Ref_AuthorityID"));
        assertEquals("true", neha.getString("IsCommitteMember"));
        assertEquals("1991-03-05", neha.getString("DateOfBirth"));

        // Approval is done from the same screen; afterwards IsApproved on the looked-up row reads
        // true.
        on(main, R.id.btn_AppMem).performClick();
        pressOk();
        waitFor(() -> "Member approved successfully".equals(error.getText().toString()));
        assertEquals("true", neha.getString("IsApproved"));

        // Tile 4 lists approved members, now two rows, the second showing the edited first name
        // followed by the last name.
        openTile(main, 4);
        LinearLayout approved = on(main, R.id.view_mem_LLlistview);
        waitFor(() -> approved.getChildCount() == 2);
        assertEquals("Neha S Kulkarni", ((TextView) approved.getChildAt(1).findViewById(R.id.member_name)).getText().toString());
    }

    @Test
    public void pendingMemberMovesToAnotherStateAndCity() throws Exception {
        // User 42 is put in city 1 so the form opens on a known city before the state changes.
        server.find("app_user", "Ref_User_ID", "42").put("CityID", "1");
        MainActivity main = unapprovedTab();
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        idle();
        Spinner city = on(main, R.id.add_memSpnCity);
        waitFor(() -> "Pune".equals(city.getSelectedItem()));
        settle();

        // Choosing state position 1 reloads the city spinner, and saving stores CityID "3" for the
        // city it now shows.
        select(main, R.id.add_memSpnState, 1);
        waitFor(() -> "Bengaluru".equals(city.getSelectedItem()));
        on(main, R.id.btn_addMem).performClick();
        pressOk();
        TextView error = on(main, R.id.Mem_Error);
        waitFor(() -> "Member details updated successfully".equals(error.getText().toString()));
        assertEquals("3", server.find("app_user", "Ref_User_ID", "42").getString("CityID"));
    }

    @Test
    public void pendingMemberWithMalformedEmailIsNotSaved() {
        MainActivity main = unapprovedTab();
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        idle();
        waitFor(() -> "Neha".equals(((EditText) on(main, R.id.add_memFirst)).getText().toString()));

        type(main, R.id.add_memEmailAdd, "neha.kulkarni@");
        on(main, R.id.btn_addMem).performClick();
        // A malformed email here sets an error on the field itself and opens no dialog.
        assertNull(dialogMessage());
        assertEquals("Please enter a valid email address.", ((EditText) on(main, R.id.add_memEmailAdd)).getError().toString());
    }

    @Test
    public void pendingRegistrationIsDeleted() {
        MainActivity main = unapprovedTab();
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() == 1);
        // Delete asks for confirmation; after OK the user row is gone from app_user and a toast
        // reports it.
        rows.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals("Do you want to Delete the member?", dialogMessage());
        pressOk();
        waitFor(() -> "Member deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("app_user", "Ref_User_ID", "42"));

        // OK is pressed on the latest dialog again before the tab is reopened, which then shows a
        // single "No Data Available" row.
        pressOk();
        on(main, R.id.tb_unnMem).performClick();
        idle();
        LinearLayout none = on(main, R.id.fragmentViewMerge);
        waitFor(() -> none.getChildCount() == 1);
        assertEquals("No Data Available", ((TextView) none.getChildAt(0)).getText().toString());
    }

    @Test
    public void serverFailureIsReported() {
        // Makes the server fail the ManageUserUnapproved call, so opening the unapproved tab ends
        // in the failure toast; restoreServer undoes it afterwards.
        Failures.fail(server, "ManageUserUnapproved");
        unapprovedTab();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

}
