/*
 * Robolectric tests for the software help screens and a member's contact card. The help menu item
 * opens a fragment listing tickets beside a form to raise one, and a ticket's More Details button
 * opens its comment screen. Saves are checked against rows in the inherited server fixture. A
 * comment is saved through the UploadFile intent service, which the test must start by hand from
 * the captured intent. The contact card is built directly from CustomDialogClass with a member id.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.service.UploadFile;
import biz.bramezo.newsocietyadmin.utils.CustomDialogClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoftwareHelpTest extends AppTestSupport {

    private MainActivity openSoftwareHelp() {
        MainActivity main = startMain();
        // clickMenuItem fires the options item directly, and idle runs the resulting fragment
        // transaction before the type check.
        shadowOf(main).clickMenuItem(R.id.action_software_help);
        idle();
        assertTrue(main.getCurrentFragment() instanceof SoftwareHelpFragment);
        return main;
    }

    /** Opens the first ticket's details and comments from the list. */
    private MainActivity openFirstTicket() {
        MainActivity main = openSoftwareHelp();
        RecyclerView list = view(main, R.id.rV);
        waitFor(() -> list.getAdapter() != null);
        // measure(0, 0) passes UNSPECIFIED for both sides, and the fixed 480 by 800 layout then
        // creates the first row's holder so its button can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMoreDetails).performClick();
        idle();
        return main;
    }

    /** Looks in the current screen: the earlier screens stay in the activity under it. */
    private static String text(MainActivity main, int id) {
        // Looks up the id through the current fragment's view, so a matching id in a screen kept
        // below it isn't read.
        return ((TextView) main.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aSupportTicketIsRaised() throws Exception {
        MainActivity main = openSoftwareHelp();
        RecyclerView list = view(main, R.id.rV);
        Spinner subCategory = view(main, R.id.spnSubCategory);
        // The ticket list and the sub category spinner load separately, so both adapters are
        // awaited. The spinner's default, Invoice, is saved as SubCatID 1.
        waitFor(() -> list.getAdapter() != null && subCategory.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Invoice", subCategory.getSelectedItem());

        ((EditText) view(main, R.id.etComment)).setText("Please send last month's invoice");
        ((CheckBox) view(main, R.id.cBUrgent)).setChecked(true);
        view(main, R.id.btn_save).performClick();
        waitFor(() -> "Ticket raised successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The new ticket gets Ref_TicketID 2 after the listed one. The checkbox is stored as the
        // string "true", and CreateBy is user 12.
        JSONObject ticket = server.find("sa_ticket", "Ref_TicketID", "2");
        assertEquals("Please send last month's invoice", ticket.getString("CommentQuestions"));
        assertEquals("1", ticket.getString("SubCatID"));
        assertEquals("true", ticket.getString("IsUrgent"));
        assertEquals("12", ticket.getString("CreateBy"));
    }

    @Test
    public void aTicketIsFollowedUpWithAComment() throws Exception {
        MainActivity main = openFirstTicket();
        assertTrue(main.getCurrentFragment() instanceof SoftHelpCommentFragment);

        RecyclerView comments = view(main, R.id.rVSoftHelpComment);
        // The status text fills from its own reply, so a non-empty status is awaited alongside the
        // comments adapter.
        waitFor(() -> comments.getAdapter() != null && text(main, R.id.tvStatus).length() > 0);
        assertEquals("In Proccess", text(main, R.id.tvStatus));
        assertEquals("App problem", text(main, R.id.tvCategory));
        assertEquals(1, comments.getAdapter().getItemCount());

        // Saving with no note only shows a toast.
        view(main, R.id.btnSave).performClick();
        assertEquals("Enter Note", ShadowToast.getTextOfLatestToast());

        ((EditText) main.getCurrentFragment().getView().findViewById(R.id.etComment)).setText("Fixed after the update, thanks");
        view(main, R.id.btnSave).performClick();
        // Saving starts UploadFile rather than posting directly. The test takes that intent and
        // runs the service through create and startCommand so the comment reaches the server.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadFile.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadFile.class, upload).create().startCommand(0, 1);
        waitFor(() -> "Comment saved".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment is the second row, after the seeded one.
        JSONObject comment = server.rows("sa_ticket_comment").get(1);
        assertEquals("Fixed after the update, thanks", comment.getString("Comment"));
        assertEquals("12", comment.getString("CreateBy"));
        // idle lets the return to the ticket list run; the content_frame lookup checks which
        // fragment actually sits in the frame.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SoftwareHelpFragment);
    }

    @Test
    public void aCommentWithQuotesIsListed() throws Exception {
        // A seeded comment with double quotes must be shown unchanged in the comments list.
        server.rows("sa_ticket_comment").get(0).put("Comment", "Tried \"Clear cache\" first");
        MainActivity main = openFirstTicket();
        RecyclerView comments = view(main, R.id.rVSoftHelpComment);
        waitFor(() -> comments.getAdapter() != null);
        comments.measure(0, 0);
        comments.layout(0, 0, 480, 800);
        assertEquals("Tried \"Clear cache\" first",
                ((TextView) comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNotes)).getText().toString());
    }

    @Test
    public void aMembersContactCardIsShown() {
        MainActivity main = startMain();
        // The card's fields fill in once the lookup for member "90" replies, so a non-empty name
        // is awaited before the name, flat and mobile fields are checked.
        CustomDialogClass card = new CustomDialogClass(main, "90");
        card.show();
        waitFor(() -> ((TextView) card.findViewById(R.id.Fullname)).getText().length() > 0);
        assertEquals("Neha Joshi", ((TextView) card.findViewById(R.id.Fullname)).getText().toString());
        assertEquals("B Wing 204", ((TextView) card.findViewById(R.id.Faltinfo)).getText().toString());
        assertEquals("9800000090", ((TextView) card.findViewById(R.id.MOBILENUMBER)).getText().toString());
    }

}
