/*
 * Checks push setup and delivery. PushNotification needs a sender id in AppConstants. GCMService,
 * when it gets a registration or a message, saves the token and passes both on to the notifier
 * class that was named in enablePushNotification. Notifier keeps what it receives in static
 * fields, because the test never holds the instance that receives the calls.
 */
package com.library.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.library.R;
import com.library.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    public static class Notifier extends BaseNotification {
        static String registered, message;

        @Override
        public void onRegistered(String regId) {
            registered = regId;
        }

        @Override
        public void onMessageRecieved(Context context, String msg) {
            message = msg;
        }
    }

    @Test
    public void theTokenIsStoredAndTheNotifierGivenAtEnablingHearsGcm() {
        Application app = RuntimeEnvironment.getApplication();
        // A null sender id makes the constructor throw a NullPointerException.
        AppConstants.PUSH_SENDER_ID = null;
        try {
            new PushNotification(app);
            fail("a sender id is required");
        } catch (NullPointerException expected) {
        }

        AppConstants.PUSH_SENDER_ID = "1234";
        // The constant names BaseNotification, while enablePushNotification names Notifier. The
        // assertions below expect Notifier to receive the calls, so the class given at enabling is
        // the one used.
        AppConstants.PUSH_NOTIFIER_CLASS_NAME = BaseNotification.class.getName();
        new PushNotification(app).enablePushNotification(R.drawable.ic_launcher, Notifier.class.getName());

        // The stand-in GCM never calls back; these are the calls GCM makes on the service.
        GCMService service = new GCMService();
        // onRegistered saves the token under "GCM_TOKEN" in the default shared preferences and
        // passes it to the notifier.
        service.onRegistered(app, "token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_TOKEN", null));
        assertEquals("token-1", Notifier.registered);
        // The message text is read from the intent's "message" extra.
        service.onMessage(app, new Intent().putExtra("message", "Water cut tomorrow"));
        assertEquals("Water cut tomorrow", Notifier.message);
    }
}
