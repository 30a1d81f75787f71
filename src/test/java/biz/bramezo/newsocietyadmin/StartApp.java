/*
 * Starts a StandInServer, hands its URL to the app through the "society.server" system property,
 * and only then launches the app. The property is set before any activity is built, so code that
 * reads it at startup already sees this server. After the main looper is drained, the screen is
 * printed and drawn, and the server is stopped last.
 */
package biz.bramezo.newsocietyadmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import societyserver.StandInServer;

/**
 * The start command (README): starts the stand-in server and the app under Robolectric, from the
 * manifest's launcher activity as a device would, prints the first screen's visible texts and
 * saves a screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("society.server", server.url());
        System.out.println("stand-in server at " + server.url());

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name is resolved by reflection and narrowed to an Activity
        // subclass. setup() drives it through create, start and resume, and it receives the same
        // launch intent a home screen would send.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Idling runs the messages posted during setup, so the printed texts and the screenshot
        // show the settled screen rather than the first frame.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("first screen: " + activity.getClass().getSimpleName());
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size, so a zero width or height would make
        // createBitmap throw. Native graphics mode is what makes draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first, parent before children. Any view that is not VISIBLE, whether
     * INVISIBLE or GONE, cuts off its whole subtree. An empty TextView, EditText included, prints
     * its hint in brackets: an empty field hinted Password prints "[Password]", and one with no
     * hint prints "[null]".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

}
