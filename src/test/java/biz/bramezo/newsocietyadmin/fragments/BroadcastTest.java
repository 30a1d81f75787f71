/*
 * Drives the admin app's broadcast screens (general SMS, the SMS templates, flash messages and
 * email) under Robolectric by clicking views, filling fields and pressing dialog buttons. Each
 * test then checks the prompts, toasts and status dialogs, and the rows the server keeps in its
 * outbox and broadcast tables. Every test starts the main activity, either directly or through
 * openTemplate. The private helpers pick audiences, dates and times and confirm dialogs, and idle
 * and waitFor from the support base let asynchronous work finish before anything is asserted. The
 * @Before step trims the users to a small fixed set, which is what makes the recipient lists and
 * member counts predictable.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import societyserver.Failures;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends AppTestSupport {

    /**
     * The audiences below are worked out over the admin, the broadcast section's members, a pending
     * registration (42) and two A Wing members (81, 83) only.
     */
    @Before
    public void onlyTheBroadcastMembers() {
        // String.matches must match the whole ID, so 12, 51 to 54, 42, 81 and 83 stay while, for
        // example, 55 or 120 is removed; every recipient list and member count asserted below
        // depends on this set.
        server.rows("app_user").removeIf(user -> !user.optString("Ref_User_ID").matches("12|5[1-4]|42|8[13]"));
    }


    /**
     * Date and time pickers are AlertDialog subclasses, so this cast also serves pick(); any other
     * kind of latest dialog would throw ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Reads whichever dialog was shown last, so if a click shows no new dialog the assertion
        // sees the text of an earlier one.
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Presses the neutral OK the app's dialogs have. */
    private static void ok() {
        // idle lets the work started by the button run before the caller asserts on its effects.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }

    /** Picks the audience and, for a block or subgroup, waits for its list and picks in it. */
    private static void audience(MainActivity main, int sendTo, int position, int spinner, int choice) {
        ((Spinner) view(main, sendTo)).setSelection(position);
        // Lets the selection listener run; for block and subgroup audiences it is what starts
        // loading the second list.
        idle();
        // Zero means the audience has no second list, as in the flash and email tests.
        if (spinner != 0) {
            Spinner second = view(main, spinner);
            // The adapter must hold more than choice entries before setSelection can land on a
            // loaded item; for example, choice 1 needs at least two.
            waitFor(() -> second.getAdapter() != null && second.getAdapter().getCount() > choice);
            second.setSelection(choice);
            idle();
        }
    }

    /**
     * No idle here, because the field is only read later when a send button is clicked.
     */
    private static void text(MainActivity main, int id, String text) {
        ((EditText) view(main, id)).setText(text);
    }

    private static JSONObject lastOutbox() {
        // The newest outbox row is the latest send; an empty outbox makes get(-1) throw
        // IndexOutOfBoundsException.
        return server.rows("outbox").get(server.rows("outbox").size() - 1);
    }

    /**
     * row indexes the template list: 0 is Meeting, 3 Lift Outage, 4 Honey Bees, 5 the fire drill,
     * 7 Lost, 9 the form with et_commu and 11 Event, as the tests below use them.
     */
    private MainActivity openTemplate(int row) {
        MainActivity main = startMain();
        view(main, R.id.send_sms).performClick();
        idle();
        ((LinearLayout) view(main, R.id.fragmentViewMerge)).getChildAt(row).performClick();
        idle();
        return main;
    }

    /**
     * For a date field a, b and c are year, zero-based month and day; for a time field they are
     * hour and minute, and c is ignored.
     */
    private static void pick(MainActivity main, int field, int a, int b, int c) {
        view(main, field).performClick();
        // The click on the field opens its picker, and the dialog type decides which arguments
        // apply.
        if (dialog() instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog()).updateDate(a, b, c);
        } else {
            ((TimePickerDialog) dialog()).updateTime(a, b);
        }
        // The picked values only reach the field when the positive button is pressed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void generalSmsGoesToABlocksOwnersAtTheScheduledTime() throws Exception {
        MainActivity main = startMain();
        view(main, R.id.send_sms).performClick();
        idle();
        // Switches from the template list to the free-text general SMS form.
        view(main, R.id.tb_general).performClick();
        idle();
        // Audience 7 is followed by the block list, and entry 1 there leads to the two recipients
        // asserted at the end.
        audience(main, R.id.sms_spnSendTo, 7, R.id.mail_spnReplyBlock, 1);
        view(main, R.id.sms_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());

        text(main, R.id.sms_etMessage, "Water tank cleaning on Sunday");
        // Turns on sending later; with only a time picked the send is refused, and the time field
        // is emptied, so it has to be picked again after the date.
        view(main, R.id.sms_switch).performClick();
        pick(main, R.id.atv_time, 18, 30, 0);
        view(main, R.id.sms_btnSend).performClick();
        assertEquals("Please fill date and time.", dialogText());
        assertEquals("", ((EditText) view(main, R.id.atv_time)).getText().toString());

        // Month 0 is January, so this date shows as 1-15-2030 in the toast below.
        pick(main, R.id.atv_date, 2030, 0, 15);
        pick(main, R.id.atv_time, 18, 30, 0);
        view(main, R.id.sms_btnSend).performClick();
        assertEquals("Do you want to send an SMS?", dialogText());
        ok();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("SMS scheduled for 1-15-2030 18:30 to 2 members", ShadowToast.getTextOfLatestToast());
        JSONObject sms = lastOutbox();
        assertEquals("9800000033,9800000034", sms.getString("To"));
        // The regex allows one or more spaces between the message and the line break before the
        // sender line.
        assertTrue(sms.getString("Message").matches("Water tank cleaning on Sunday +\n Send By - Green Park Residency"));
        // A scheduled send is stored as SendType 2, with the picked time split into the hour (18)
        // and the minute (30).
        assertEquals("2 1-15-2030 18 30", sms.getString("SendType") + " " + sms.getString("SendDate") + " "
                + sms.getString("SendTime") + " " + sms.getString("SendMin"));
    }

    @Test
    public void meetingTemplateGoesToASubgroupAndIsConfirmed() throws Exception {
        MainActivity main = startMain();
        view(main, R.id.send_sms).performClick();
        idle();
        LinearLayout rows = view(main, R.id.fragmentViewMerge);
        // Twelve templates are listed, with Meeting first, which is what openTemplate(0) relies
        // on.
        assertEquals(12, rows.getChildCount());
        assertEquals("Meeting", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).performClick();
        idle();
        assertTrue(main.getCurrentFragment() instanceof SMSMeetingFragment);

        // Audience 8 is the subgroup audience; its group list's first entry gives the two numbers
        // asserted below.
        audience(main, R.id.meeting_spnSendTo, 8, R.id.mail_spnReplyGroup, 0);
        text(main, R.id.meeting_title, "Annual general meeting");
        text(main, R.id.meeting_venue, "Club house");
        view(main, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        // This form's date and time are typed as text rather than picked.
        text(main, R.id.meeting_date, "1-20-2030");
        text(main, R.id.meeting_time, "10:30");
        view(main, R.id.meeting_btnSend).performClick();
        assertEquals("Do you want to send a SMS for Meeting?", dialogText());
        ok();
        // The send finishes asynchronously, so the test waits for the status dialog before reading
        // the outbox.
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        assertEquals("SMS sent to 2 members", dialogText());
        assertEquals("9800000031,9800000033", lastOutbox().getString("To"));
        assertEquals("Annual general meeting Venue Club house Meeting on 1-20-2030 at 10:30\n"
                + "Please attend the meeting without fail.\n - Green Park Residency", lastOutbox().getString("Message"));
        // The first broadcast row is marked Sent once the SMS goes out.
        assertEquals("Sent", server.rows("broadcast").get(0).getString("Status"));
        ok();
        // After OK on the status dialog, the form is cleared for the next message.
        assertEquals("", ((EditText) view(main, R.id.meeting_title)).getText().toString());
    }

    @Test
    public void templatesKeepTheirOwnRules() throws Exception {
        // The Lost confirmation is left open; the next section starts a fresh activity through
        // openTemplate.
        MainActivity lost = openTemplate(7);
        text(lost, R.id.lost_at, "Blue umbrella");
        text(lost, R.id.lst_seen, "Lobby");
        view(lost, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        text(lost, R.id.contact, "9800000031");
        view(lost, R.id.meeting_btnSend).performClick();
        assertEquals("Do you want to send a SMS for Lost?", dialogText());

        // Lift outage: the block named comes from its own list; a later send keeps its time.
        MainActivity lift = openTemplate(3);
        Spinner block = view(lift, R.id.block);
        waitFor(() -> block.getAdapter() != null);
        // Entry 1 of the template's own block list is the block that the message names below.
        block.setSelection(1);
        idle();
        pick(lift, R.id.meeting_date, 2030, 1, 1);
        pick(lift, R.id.meeting_from_time, 9, 0, 0);
        // The to-time is still missing, so the send is refused.
        view(lift, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        pick(lift, R.id.meeting_to_time, 11, 0, 0);
        view(lift, R.id.meeting_switch).performClick();
        pick(lift, R.id.atv_date, 2030, 0, 31);
        pick(lift, R.id.atv_time, 7, 45, 0);
        view(lift, R.id.meeting_btnSend).performClick();
        assertEquals("Do you want to send a SMS for Lift Outage?", dialogText());
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        JSONObject sms = lastOutbox();
        // Picked month 1 is February, so the event date reads 2-1-2030.
        assertTrue(sms.getString("Message").startsWith("Lift Outage in Block B Wing on 2-1-2030"));
        // The later send keeps its own picked date and time, 1-31-2030 at 7:45, separate from the
        // outage date.
        assertEquals("1-31-2030 7 45", sms.getString("SendDate") + " " + sms.getString("SendTime") + " " + sms.getString("SendMin"));

        // Fire drill goes home after its status.
        MainActivity drill = openTemplate(5);
        // The fire drill needs a date and both times; each partial form is refused in turn.
        view(drill, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        pick(drill, R.id.meeting_date, 2030, 2, 3);
        view(drill, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        pick(drill, R.id.meeting_from_time, 10, 0, 0);
        pick(drill, R.id.meeting_to_time, 11, 30, 0);
        view(drill, R.id.meeting_btnSend).performClick();
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        ok();
        assertTrue(drill.getCurrentFragment() instanceof HomeFragment);

        // Event: its later date and time come from its pickers; a block's residents are its approved, active members.
        server.find("app_user", "Ref_User_ID", "52").put("IsActive", "false");
        MainActivity event = openTemplate(11);
        // Audience 6 is a block's residents, and entry 0 of the block list is picked.
        audience(event, R.id.meeting_spnSendTo, 6, R.id.mail_spnReplyBlock, 0);
        text(event, R.id.evnt_name, "Diwali party");
        text(event, R.id.venue, "Club house");
        pick(event, R.id.meeting_date, 2030, 9, 20);
        pick(event, R.id.meeting_from_time, 19, 0, 0);
        view(event, R.id.meeting_switch).performClick();
        pick(event, R.id.atv_date, 2030, 9, 19);
        pick(event, R.id.atv_time, 8, 15, 0);
        view(event, R.id.meeting_btnSend).performClick();
        ok();
        // This template's status dialog is titled Mail Status, not Status.
        waitFor(() -> "Mail Status".equals(shadowOf(dialog()).getTitle()));
        assertEquals("SMS scheduled for 10-19-2030 8:15 to 3 members", dialogText());
        JSONObject scheduled = server.rows("broadcast").get(server.rows("broadcast").size() - 1);
        // Recipients are kept as user IDs: 81, 83 and 51 remain, and 52 is left out as inactive,
        // giving the 3 members in the dialog.
        assertEquals("81,83,51 Scheduled", scheduled.getString("Recipients") + " " + scheduled.getString("Status"));
    }

    @Test
    public void aLaterTimeLeftFromAFailedSendIsClearedNotSentAsMidnight() throws Exception {
        MainActivity main = openTemplate(9);
        text(main, R.id.et_commu, "Water tank cleaning");
        view(main, R.id.meeting_switch).performClick();
        // Only a time is picked, so the send is refused and the time cleared; the later check
        // shows the re-picked 18:30 is stored rather than midnight.
        pick(main, R.id.atv_time, 18, 30, 0);
        view(main, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill date and time.", dialogText());
        assertEquals("", ((EditText) view(main, R.id.atv_time)).getText().toString());
        pick(main, R.id.atv_date, 2030, 0, 15);
        pick(main, R.id.atv_time, 18, 30, 0);
        view(main, R.id.meeting_btnSend).performClick();
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        assertEquals("1-15-2030 18 30", lastOutbox().getString("SendDate") + " " + lastOutbox().getString("SendTime") + " "
                + lastOutbox().getString("SendMin"));
    }

    @Test
    public void aSendReplyWithoutAnIdStillEndsInAStatus() throws Exception {
        // The send handler now replies with an empty list, so no broadcast ID comes back.
        server.on("BrodcastSendEmail", body -> Collections.emptyList());
        try {
            MainActivity main = openTemplate(9);
            text(main, R.id.et_commu, "Water tank cleaning");
            view(main, R.id.meeting_btnSend).performClick();
            ok();
            waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
            // Even without an ID the flow ends in a status dialog that reports the missing
            // broadcast.
            assertEquals("No such broadcast", dialogText());
        } finally {
            // finally restores the server through Failures.restore even when an assertion fails.
            Failures.restore(server);
        }
    }

    @Test
    public void flashGoesToTheCommitteeThenHome() throws Exception {
        MainActivity main = startMain();
        view(main, R.id.send_flash).performClick();
        idle();
        // Flash audience 5 has no second list, so 0 is passed for the spinner.
        audience(main, R.id.flash_spnSendTo, 5, 0, 0);
        view(main, R.id.flash_btn_Send).performClick();
        assertEquals("Please fill all the details.", dialogText());
        text(main, R.id.flash_etMessage, "Lift B is working again");
        view(main, R.id.flash_btn_Send).performClick();
        assertEquals("Do you want to send a Flash Message?", dialogText());
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        assertEquals("Flash message sent to 2 members", dialogText());
        assertEquals("Flash", lastOutbox().getString("Kind"));
        // Flash recipients are stored as user IDs, here 51 and 54.
        assertEquals("51,54", lastOutbox().getString("To"));
        ok();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void emailGoesToTheOwnersWithItsSubjectAndCopy() throws Exception {
        MainActivity main = startMain();
        view(main, R.id.send_email).performClick();
        idle();
        audience(main, R.id.mail_spnSendTo, 3, 0, 0);
        ((android.widget.CheckBox) view(main, R.id.mail_chkInclude)).setChecked(true);
        text(main, R.id.mail_etMessage, "The AGM minutes are attached.");
        view(main, R.id.mail_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        text(main, R.id.mail_etSubject, "AGM minutes");
        text(main, R.id.mail_etCC, "auditor@greenpark.example");
        text(main, R.id.mail_etReplyTo, "office@greenpark.example");
        // Subject, CC and reply-to are now filled, so the confirmation appears.
        view(main, R.id.mail_btnSend).performClick();
        assertEquals("Do you want to send an Email?", dialogText());
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        assertEquals("E-mail queued for 4 members", dialogText());
        JSONObject mail = lastOutbox();
        // Recipients are the members' email addresses, joined by commas, for the 4 members
        // reported.
        assertEquals("asha.rao@greenpark.example,meera.iyer@greenpark.example,nisha.patel@greenpark.example,"
                + "arjun.mehta@greenpark.example", mail.getString("To"));
        assertEquals("AGM minutes|auditor@greenpark.example|office@greenpark.example", mail.getString("Subject") + "|"
                + mail.getString("CC") + "|" + mail.getString("ReplyTo"));
        ok();
        // After OK on the status dialog, the email screen goes back home.
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void aServerFailureIsShownOnTheForm() {
        // Without the society row the send fails on the server side.
        server.delete("society", "SocietyID", "1");
        MainActivity main = startMain();
        view(main, R.id.send_sms).performClick();
        idle();
        view(main, R.id.tb_general).performClick();
        idle();
        text(main, R.id.sms_etMessage, "Test");
        // No audience is picked, so the spinner's default selection is used.
        view(main, R.id.sms_btnSend).performClick();
        ok();
        TextView error = view(main, R.id.sms_error);
        waitFor(() -> error.getText().length() > 0);
        // The failure is shown in the form's own error text, and nothing reaches the outbox.
        assertEquals("Something went wrong.", error.getText().toString());
        assertTrue(server.rows("outbox").isEmpty());
    }

    @Test
    public void meetingTemplateNeedsItsTime() {
        MainActivity main = openTemplate(0);
        text(main, R.id.meeting_title, "Annual general meeting");
        text(main, R.id.meeting_venue, "Club house");
        text(main, R.id.meeting_date, "1-20-2030");
        // Title, venue and date alone are not enough; the typed time is also required.
        view(main, R.id.meeting_btnSend).performClick();
        assertEquals("Please fill all the details.", dialogText());
        text(main, R.id.meeting_time, "10:30");
        view(main, R.id.meeting_btnSend).performClick();
        assertEquals("Do you want to send a SMS for Meeting?", dialogText());
    }

    @Test
    public void liftOutageToASubgroupKeepsTheSubgroupWhenItsBlockIsPicked() throws Exception {
        MainActivity lift = openTemplate(3);
        Spinner block = view(lift, R.id.block);
        waitFor(() -> block.getAdapter() != null);
        // The subgroup audience is chosen first, and the block list is changed afterwards.
        audience(lift, R.id.meeting_spnSendTo, 8, R.id.mail_spnReplyGroup, 0);
        block.setSelection(1);
        idle();
        pick(lift, R.id.meeting_date, 2030, 1, 1);
        pick(lift, R.id.meeting_from_time, 9, 0, 0);
        pick(lift, R.id.meeting_to_time, 11, 0, 0);
        view(lift, R.id.meeting_btnSend).performClick();
        ok();
        waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
        // The recipients stay those of the subgroup even though a block was picked, and the
        // message still names the picked block.
        assertEquals("9800000031,9800000033", lastOutbox().getString("To"));
        // Minutes are written without padding, so 9:00 appears as 9:0.
        assertTrue(lastOutbox().getString("Message").startsWith("Lift Outage in Block B Wing on 2-1-2030 from 9:0 to 11:0"));
    }


    @Test
    public void honeyBeesToABlocksResidentsKeepsTheirBlockAndNamesThePickedLocation() throws Exception {
        MainActivity bees = openTemplate(4);
        Spinner location = view(bees, R.id.block);
        waitFor(() -> location.getAdapter() != null);
        location.setSelection(1);
        idle();
        audience(bees, R.id.meeting_spnSendTo, 6, R.id.mail_spnReplyBlock, 0);
        // Each pair holds the location the message should name and the numbers it should go to.
        String[][] sends = {{"Block B Wing", "9800000081,9800000083,9800000031,9800000032"}, {"Block A Wing", "9800000033,9800000034"}};
        for (String[] send : sends) {
            // The date and both times are picked again in each round before sending.
            pick(bees, R.id.meeting_date, 2030, 1, 1);
            pick(bees, R.id.meeting_from_time, 9, 0, 0);
            pick(bees, R.id.meeting_to_time, 11, 0, 0);
            view(bees, R.id.meeting_btnSend).performClick();
            ok();
            waitFor(() -> "Status".equals(shadowOf(dialog()).getTitle()));
            assertEquals(send[1], lastOutbox().getString("To"));
            assertTrue(lastOutbox().getString("Message").startsWith("Honey Bees Removal in " + send[0] + " on 2-1-2030"));
            ok();
            // Then the residents of B Wing, and A Wing as the location.
            ((Spinner) view(bees, R.id.mail_spnReplyBlock)).setSelection(1);
            idle();
            location.setSelection(0);
            idle();
        }
    }
}
