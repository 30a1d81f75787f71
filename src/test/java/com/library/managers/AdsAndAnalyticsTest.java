/*
 * Exercises the AdManager singleton's three loadAd overloads and the GoogleAnalyticsManager
 * singleton. For ads, a listener counts every load or fail callback, and the test expects none
 * after the main looper has run its queue. For analytics, initializing without a tracking id must
 * make sendCustomDimension throw IllegalStateException. After initializing with an id, the tracker
 * is one shared instance and the screen, event and dimension calls run without throwing.
 */
package com.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    @Test
    public void bannersAreRequestedFromTheStandInWhichDeliversNone() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener change the count, since captured locals
        // must be effectively final.
        final int[] callbacks = {0};
        AdManager.AdManagerListener listener = new AdManager.AdManagerListener() {
            @Override
            public void AdLoaded(View view) {
                callbacks[0]++;
            }

            @Override
            public void AdFailed(int err_cd) {
                callbacks[0]++;
            }
        };
        AdManager ads = AdManager.getInstance();
        ads.loadAd(app, 320, 50, "/6499/example/banner", "npa", listener);
        ads.loadAd(app, "/6499/example/banner", null, listener, new AdSize(320, 50));
        ads.loadAd(app, "/6499/example/banner", null, listener, new String[]{"society"}, new AdSize(320, 50));
        // Running the main looper's queue first means any callback that was posted there would
        // already be counted when the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callbacks[0]);
    }

    @Test
    public void analyticsNeedsAnIdThenTracksScreensEventsAndDimensions() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalyticsManager ga = GoogleAnalyticsManager.getInstance();
        ga.initializeGa(app);
        try {
            ga.sendCustomDimension("admin");
            fail("no tracker without an id");
        } catch (IllegalStateException expected) {
        }

        ga.initializeGa(app, "UA-1234-1");
        // Two calls return the same tracker object, so the tracker is created once and then
        // reused.
        assertSame(ga.getGaTracker(), ga.getGaTracker());
        ga.setGoogleAnalyticsValue("Home");
        ga.setGoogleAnalyticsEvent("Notice", "Create");
        ga.setGoogleAnalyticsEvent("Notice", "Create", "Water cut");
        ga.setGoogleAnalyticsEvent("Notice", "Create", "Water cut", 1L);
        ga.setGoogleAnalyticsEvent("Notice", "Create", "Water cut", 1L, "http://x/?utm_source=sms");
        ga.sendCustomDimension("admin");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("trackingPreference", true).commit();
    }
}
