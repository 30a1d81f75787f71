/*
 * Drives the login and home screens under Robolectric against the server that AppTestSupport
 * provides. Each outcome is checked through the activity that gets started, the latest toast, the
 * "Ref_User_ID" shared preference, or rows on the server. Login tests build a fresh
 * FragmentContainerActivity with launch() and type into it with logIn. Server replies arrive
 * asynchronously, so every check that depends on one polls with waitFor or waitForToast first.
 * Home tests begin from startMain() instead.
 */
package biz.bramezo.newsocietyadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.MeetingFragment;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest extends AppTestSupport {

    /**
     * The activity may start another and finish itself during setup(); the saved-login tests
     * inspect exactly that.
     */
    private FragmentContainerActivity launch() {
        return Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
    }

    private String storedUserId(FragmentContainerActivity activity) {
        // Reads the user id that a successful login stores. Null means no login is saved, which is
        // what the refusal and logout tests expect.
        return new DeviceResourceManager(activity).getDataFromSharedPref("Ref_User_ID", true);
    }

    /**
     * Only fills the fields and clicks. Waiting is left to each caller, because the empty-field
     * check answers at once while the server checks answer later.
     */
    private void logIn(FragmentContainerActivity activity, String user, String password) {
        ((EditText) view(activity, R.id.etLoginUserName)).setText(user);
        ((EditText) view(activity, R.id.etLoginPassword)).setText(password);
        view(activity, R.id.btnLogin).performClick();
    }


    @Test
    public void savedLoginIsResumed() {
        // loggedInAsAdmin saves a login before launch, so the login activity forwards straight to
        // MainActivity without showing its form.
        loggedInAsAdmin();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aResumedLoginLeavesNoEmptyScreenBehind() {
        loggedInAsAdmin();
        // The login activity finishes itself after forwarding, so pressing back from home cannot
        // return to an empty login screen.
        assertTrue(launch().isFinishing());
    }

    @Test
    public void adminLogsInAndResidentIsTurnedAway() {
        FragmentContainerActivity activity = launch();
        logIn(activity, "admin", "admin123");
        // peek leaves the intent queued, so the get on the next line can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored id is the one the server returned for the admin account.
        assertEquals("12", storedUserId(activity));

        // Clearing the preference keeps the next launch from resuming the admin login.
        new DeviceResourceManager(activity).addToSharedPref("Ref_User_ID", null, true);
        FragmentContainerActivity again = launch();
        logIn(again, "resident", "resident123");
        waitForToast("You are not an admin");
        // The resident's credentials are accepted by the server but refused by the app, so nothing
        // is stored and no activity starts.
        assertNull(storedUserId(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        FragmentContainerActivity activity = launch();
        logIn(activity, "admin", "");
        // This check needs no wait: the toast is already the latest one right after the click. The
        // expected text keeps the app's own spelling.
        assertEquals("Please Enter All The Feilds", ShadowToast.getTextOfLatestToast());
        logIn(activity, "admin", "wrong");
        waitForToast("Invalid user name or password");
        // getNextStartedActivity consumes the queue, so null here proves the wrong password
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetByOtp() throws Exception {
        FragmentContainerActivity activity = launch();
        view(activity, R.id.tv_forgot_pass).performClick();
        // Idling lets the forgot-password form replace the login form before its field is looked
        // up.
        idle();
        ((EditText) view(activity, R.id.et_forgotPassword_userName)).setText("admin");
        view(activity, R.id.btn_forgotPassword_getPass).performClick();
        // Asking for a password brings the login form back, with its password field now hinted for
        // the OTP.
        waitFor(() -> view(activity, R.id.etLoginPassword) != null);
        assertEquals("Enter OTP", ((EditText) view(activity, R.id.etLoginPassword)).getHint().toString());
        // The server writes the message it sends into its "outbox" table. The code is taken from
        // the message's last six characters, so this relies on the message ending with the OTP.
        String message = server.rows("outbox").get(0).getString("Message");
        logIn(activity, "admin", message.substring(message.length() - 6));

        // A correct OTP opens a form for the new password, and the same btn_forgotPassword_getPass
        // id submits it.
        waitFor(() -> view(activity, R.id.et_new_pass) != null);
        ((EditText) view(activity, R.id.et_new_pass)).setText("fresh456");
        view(activity, R.id.btn_forgotPassword_getPass).performClick();
        waitForToast("Password Has Been Changed Successfully Please Login With New Password");
        waitFor(() -> view(activity, R.id.btnLogin) != null);
        // Drains anything already queued, so the later peek sees only the start caused by logging
        // in with the new password.
        shadowOf(activity).getNextStartedActivity();
        logIn(activity, "admin", "fresh456");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheSocietyTheAdvertisementsAndTheTiles() throws Exception {
        MainActivity main = startMain();
        assertEquals("Welcome, Asha", ((TextView) view(main, R.id.tvWelcome)).getText().toString());
        assertEquals("Green Park Residency", ((TextView) view(main, R.id.tvLoginTime)).getText().toString());
        SliderLayout slider = view(main, R.id.slider);
        waitFor(() -> slider.getCurrentSlider() != null);
        // [12] accepts either ad1 or ad2, whichever the slider shows first. The unescaped dots
        // from the URL and ".png" match any character, which only loosens the check.
        assertTrue(slider.getCurrentSlider().getUrl().matches(server.url() + "/application/Uploads/Ads/ad[12].png"));
        // read() returns -1 on an empty body, so a result of at least zero proves the server
        // serves at least one byte of the image.
        assertTrue(new java.net.URL(slider.getCurrentSlider().getUrl()).openStream().read() >= 0);

        GridView grid = view(main, R.id.simpleGridView);
        assertEquals(9, grid.getAdapter().getCount());
        // Tile 1 of the nine opens the meeting screen once idle() runs the fragment transaction.
        grid.performItemClick(null, 1, 1);
        idle();
        assertTrue(main.getCurrentFragment() instanceof MeetingFragment);
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToIt() {
        MainActivity main = startMain();
        // No waiting follows the menu click, so clearing the login, starting the login activity
        // and finishing MainActivity must all happen within it.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertNull(new DeviceResourceManager(main).getDataFromSharedPref("Ref_User_ID", true));
        assertEquals(FragmentContainerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

}
