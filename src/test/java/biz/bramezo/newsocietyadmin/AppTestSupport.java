package biz.bramezo.newsocietyadmin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;

import com.library.helpers.ExclusiveThreadPoolExecutor;
import com.library.managers.TaskManager;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import societyserver.StandInServer;

/**
 * What the app's tests share: the stand-in server (one per sandbox, its data reset for each test,
 * the app pointed at it through the society.server setting), a logged-in admin, and waiting for
 * replies on the main looper.
 */
public abstract class AppTestSupport {

    protected static StandInServer server;

    @Before
    public void resetServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("society.server", server.url());
        }
        server.reset();
    }

    /** Stores what the admin's login stores. */
    protected void loggedInAsAdmin() {
        DeviceResourceManager prefs = new DeviceResourceManager(RuntimeEnvironment.getApplication());
        prefs.addToSharedPref("Ref_User_ID", "12", true);
        prefs.addToSharedPref("SocietyID", "1", true);
        prefs.addToSharedPref("SocietyName", "Green Park Residency", true);
        prefs.addToSharedPref("FirstName", "Asha", true);
        prefs.addToSharedPref("UserName", "admin", true);
        prefs.addToSharedPref("LoginType", "2", true);
    }

    protected MainActivity startMain() {
        loggedInAsAdmin();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as replies arrive from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until no request is queued or running and nothing is due on the main looper, so that
     * replies chained from earlier ones (country, state, city) cannot land after the next step.
     */
    protected static void settle() throws Exception {
        Field executor = TaskManager.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        Field tracked = ExclusiveThreadPoolExecutor.class.getDeclaredField("mSetRunnables");
        tracked.setAccessible(true);
        Set<?> running = (Set<?>) tracked.get(executor.get(TaskManager.getInstanse()));
        waitFor(() -> running.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

}
