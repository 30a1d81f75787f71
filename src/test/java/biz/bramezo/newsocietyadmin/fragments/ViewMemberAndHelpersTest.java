/*
 * Drives the admin app's member-viewing and helper (staff) management screens end to end under
 * Robolectric, against the server object that AppTestSupport provides, and checks both the rows
 * shown on screen and the records the server holds afterwards. viewMember and helpers start
 * MainActivity and open dashboard tiles 4 and 3. editMeera builds on viewMember to reach the edit
 * form of the single approved member row. search fills in the helper search form and confirms its
 * dialog. Tests change the server's tables and can make an endpoint fail with Failures.fail, so
 * Failures.restore runs on the server after every test.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.dialogMessage;
import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.on;
import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.openTile;
import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.pressOk;
import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.select;
import static biz.bramezo.newsocietyadmin.fragments.UserManagementTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
public class ViewMemberAndHelpersTest extends AppTestSupport {

    @After
    public void restoreServer() {
        Failures.restore(server);
    }

    /**
     * Reads the text of the view with the given id inside the row-th child of the list.
     * findViewById returns null when the row lacks that view, and getText then throws a
     * NullPointerException, so callers first wait until the expected row layout is present.
     */
    private static String text(LinearLayout rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private MainActivity viewMember() {
        MainActivity main = startMain();
        // Tile index 4 is expected to open View_Member_Fragment; the instanceof assertion fails
        // early if the tile order changes.
        openTile(main, 4);
        assertTrue(main.getCurrentFragment() instanceof View_Member_Fragment);
        return main;
    }

    @Test
    public void approvedMembersAreListedByBlock() {
        // With user 40 removed, the first render is expected to be a single row that has no
        // member_name view, so it is not a member entry. A member row appears only after a block
        // is chosen.
        server.delete("app_user", "Ref_User_ID", "40");
        MainActivity main = viewMember();
        LinearLayout rows = on(main, R.id.view_mem_LLlistview);
        waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.member_name) == null);

        // Spinner position 1 filters the list to one block. The expected result is exactly one
        // member row carrying its name, a "Block: " prefixed label and the resident type.
        select(main, R.id.view_member_spnBlock, 1);
        waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.member_name) != null);
        assertEquals("John Dsouza", text(rows, 0, R.id.member_name));
        assertEquals("Block: B Wing", text(rows, 0, R.id.member_block));
        assertEquals("Tenant", text(rows, 0, R.id.member_resident));
    }

    private MainActivity editMeera() throws Exception {
        MainActivity main = viewMember();
        LinearLayout rows = on(main, R.id.view_mem_LLlistview);
        // Clicking the ll_approve view of the only row is what opens AppEditMemberFragment, so the
        // wait requires that view to exist before the click.
        waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.ll_approve) != null);
        rows.getChildAt(0).findViewById(R.id.ll_approve).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof AppEditMemberFragment);
        // The first name field filling in shows that the member's stored record has reached the
        // form. The caller edits fields only after that, so its input is not replaced by the
        // loaded data.
        waitFor(() -> "Meera".equals(((EditText) on(main, R.id.add_memFirst)).getText().toString()));
        settle();
        return main;
    }

    @Test
    public void approvedMemberIsEdited() throws Exception {
        MainActivity main = editMeera();
        // An empty mobile number must stop the save at the mandatory-field dialog. pressOk
        // dismisses it so that the next click's dialog is read fresh.
        type(main, R.id.add_memMobNo, "");
        on(main, R.id.btn_addMem).performClick();
        assertEquals("Please fill all the mandatory details.", dialogMessage());
        pressOk();

        type(main, R.id.add_memMobNo, "9800000130");
        Spinner designation = on(main, R.id.add_memDesignation);
        // The stored designation has to show in the spinner before position 0 is picked, so the
        // choice made next is the one that the update reads.
        waitFor(() -> "Treasurer".equals(designation.getSelectedItem()));
        select(main, R.id.add_memDesignation, 0);
        select(main, R.id.add_memSpnAccess, 1);
        // Picking state position 1 reloads the city spinner. Waiting for the expected city
        // confirms that the dependent list arrived before saving.
        select(main, R.id.add_memSpnState, 1);
        Spinner city = on(main, R.id.add_memSpnCity);
        waitFor(() -> "Bengaluru".equals(city.getSelectedItem()));
        on(main, R.id.btn_addMem).performClick();
        assertEquals("Do you want to Update the User?", dialogMessage());
        pressOk();
        TextView error = on(main, R.id.mem_Error);
        waitFor(() -> "Member details updated successfully".equals(error.getText().toString()));
        assertTrue(error.isShown());
        // In this data, designation position 0 is stored as Ref_Des_Id "1" and access position 1
        // as Ref_AuthorityID "2". DateOfBirth and IsActive keep their earlier values, so fields
        // that were not edited survive the update.
        JSONObject meera = server.find("app_user", "Ref_User_ID", "40");
        assertEquals("9800000130", meera.getString("MobileNumber"));
        assertEquals("1", meera.getString("Ref_Des_Id"));
        assertEquals("2", meera.getString("Ref_AuthorityID"));
        assertEquals("3", meera.getString("CityID"));
        assertEquals("1985-08-05", meera.getString("DateOfBirth"));
        assertEquals("true", meera.getString("IsActive"));
    }

    @Test
    public void approvedMemberWithMalformedEmailIsNotSaved() throws Exception {
        MainActivity main = editMeera();
        type(main, R.id.add_memEmailAdd, "meera.joshi@");
        on(main, R.id.btn_addMem).performClick();
        // A malformed address is caught before any confirmation: no dialog opens, and the message
        // is set as the field's error instead.
        assertNull(dialogMessage());
        assertEquals("Please enter a valid email address.", ((EditText) on(main, R.id.add_memEmailAdd)).getError().toString());
    }

    @Test
    public void approvedMemberIsDeleted() throws Exception {
        MainActivity main = editMeera();
        on(main, R.id.btn_delMem).performClick();
        assertEquals("Do you want to delete the member?", dialogMessage());
        pressOk();
        // The delete succeeds only after the confirmation is accepted. Success is reported by
        // toast, and the row for user 40 is gone from the server.
        waitFor(() -> "Member deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("app_user", "Ref_User_ID", "40"));
    }

    private MainActivity helpers() {
        MainActivity main = startMain();
        openTile(main, 3);
        assertTrue(main.getCurrentFragment() instanceof HelpersManagementFrangment);
        return main;
    }

    /**
     * category is a spinner position and by is the id of the radio button that picks the searched
     * field. The confirmation text embeds that radio button's label, so the expected message is
     * built from it.
     */
    private void search(MainActivity main, int category, int by, String term) {
        select(main, R.id.spinner_helpersManagement_searchSection, category);
        ((RadioButton) on(main, by)).setChecked(true);
        type(main, R.id.et_searchMember_searchField, term);
        on(main, R.id.btn_helpersManagement_search).performClick();
        assertEquals("Complete search Using " + ((RadioButton) on(main, by)).getText() + "?", dialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof SearchDetailsFragment);
    }

    @Test
    public void helpersAreSearchedByCategoryAndField() {
        MainActivity main = helpers();
        // With the form still empty, search shows a toast and opens no confirmation dialog.
        on(main, R.id.btn_helpersManagement_search).performClick();
        assertEquals("Fill all available field", ShadowToast.getTextOfLatestToast());

        // A lowercase term is expected to match one helper in category position 1, with the
        // category name shown in the result row.
        search(main, 1, R.id.rbtn_helpersManagement_name, "vijay");
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Vijay Shinde", text(rows, 0, R.id.tv_searchResult_name));
        assertEquals("Gardener", text(rows, 0, R.id.tv_searchResult_category));

        // Back returns to the search form. A search by flat for a word that only appears in a
        // category name is expected to give the "No data available" message.
        main.onBackPressed();
        idle();
        search(main, 0, R.id.rbtn_helpersManagement_flat, "Garden");
        TextView error = on(main, R.id.tv_listFragment_errorText);
        waitFor(() -> "No data available".equals(error.getText().toString()));
    }

    @Test
    public void helperProfileIsListedAndUpdated() throws Exception {
        MainActivity main = helpers();
        on(main, R.id.btn_helpersManagement_ShowAll).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof ShowAllMemberDetailsFragment);
        LinearLayout rows = on(main, R.id.fragmentViewMerge);
        // Show All lists four helpers. The fourth row, index 3, carries badge "H-03" and opens
        // that helper's profile when clicked.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("H-03", text(rows, 3, R.id.tv_searchResult_badgeNo));

        rows.getChildAt(3).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof MemberProfileFragment);
        waitFor(() -> "Lata".equals(((EditText) on(main, R.id.et_memberProfile_firstName)).getText().toString()));
        // The retired radio button and the Housekeeping category show that the profile form was
        // filled from the stored staff record.
        assertTrue(((RadioButton) on(main, R.id.rbtn_memberProfile_retired)).isChecked());
        waitFor(() -> "Housekeeping".equals(((Spinner) on(main, R.id.spinner_memberProfile_staffCategory)).getSelectedItem()));

        // Empty notes block the update with a toast, before any request is made.
        type(main, R.id.et_memberProfile_notes, "");
        on(main, R.id.btn_memberProfile_updateProfile).performClick();
        assertEquals("Please fill all available field(s).", ShadowToast.getTextOfLatestToast());

        type(main, R.id.et_memberProfile_notes, "Back on day shift");
        ((RadioButton) on(main, R.id.rbtn_memberProfile_temporary)).setChecked(true);
        on(main, R.id.btn_memberProfile_updateProfile).performClick();
        waitFor(() -> "Staff details updated successfully".equals(dialogMessage()));
        assertFalse(on(main, R.id.btn_memberProfile_updateProfile).isClickable());
        JSONObject lata = server.find("staff", "StaffId", "4");
        assertEquals("2", lata.getString("StaffType"));
        assertEquals("Back on day shift", lata.getString("Notes"));
        assertEquals("2", lata.getString("StaffCategoryID"));
    }

    @Test
    public void helperListFailureIsShown() {
        // The list endpoint is made to fail before the screen opens, so the first Show All request
        // gets the failure and the list shows "Something went wrong".
        Failures.fail(server, "HelpersMngt_BindStaffList");
        MainActivity main = helpers();
        on(main, R.id.btn_helpersManagement_ShowAll).performClick();
        idle();
        TextView error = on(main, R.id.tv_listFragment_errorText);
        waitFor(() -> "Something went wrong".equals(error.getText().toString()));
    }

}
