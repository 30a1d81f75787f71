/*
 * Robolectric unit tests of the util helpers: parsing and reformatting dates, relative ages,
 * server time strings, reading text from streams and assets, picking a bitmap's dominant colour,
 * and the HockeyApp crash registration guard. Each test asserts the results expected from fixed
 * inputs or from inputs built relative to the current clock.
 */
package com.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.library.constants.AppConstants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on Robolectric so Bitmap, Color and an application context work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void timestampsAreFormattedAndAged() {
        assertEquals("Mar 14, 2020", TimestampUtil.getDateInCommonFormat("3/14/2020", "mm/dd/yyyy"));
        assertEquals("March 14, 2020", TimestampUtil.getDateInCommonFormatFullName("14/3/2020", "dd/mm/yyyy"));
        // With dashes instead of slashes, the expected result is an empty string.
        assertEquals("", TimestampUtil.getDateInCommonFormat("3-14-2020", "mm-dd-yyyy"));
        // Text that does not match the given pattern is expected back unchanged.
        assertEquals("14 Mar", TimestampUtil.getDateInCommonFormat("14 Mar", "dd/mm/yyyy"));

        // 7,250,000 ms is 2 hours and 50 seconds, and it is expected to read as 2 hours with the
        // seconds dropped.
        assertEquals("2 hours ago", TimestampUtil.getTimeMessage(7250000, ""));
        // Exactly 60,000 ms is one minute, and the unit is expected in the singular.
        assertEquals("1 min ago", TimestampUtil.getTimeMessage(60000, ""));
        // 3 × 86,400,000 = 259,200,000 ms, which is three whole days.
        assertEquals("3 days ago", TimestampUtil.getTimeMessage(3 * 86400000L, ""));
        assertEquals("Mar 14, 2020", TimestampUtil.getDateFromDateByLine("Mar 14, 2020, 09.30AM"));
        // A leading author part before the date is expected to be skipped.
        assertEquals("Mar 14, 2020", TimestampUtil.getDateFromDateByLine("By Admin, Mar 14, 2020, 09.30AM"));
        // Locale.US keeps the month names in English whatever the JVM locale is.
        String fiveMinutesAgo = new SimpleDateFormat("MMM dd, yyyy, hh.mma", Locale.US)
                .format(new Date(System.currentTimeMillis() - 5 * 60000));
        // The format drops seconds, so the parsed time is from 5 to just under 6 minutes old. A
        // date this recent is expected to come back as an age rather than as a date.
        assertEquals("5 mins ago", TimestampUtil.getDateFromDateByLine(fiveMinutesAgo));
        assertEquals("5 mins ago", TimestampUtil.getDateFromDateByLine("By Admin, " + fiveMinutesAgo));

        // Calendar.getInstance reads the parsed date in the JVM's default time zone.
        Calendar server = Calendar.getInstance();
        server.setTime(TimestampUtil.getServerTime("Sat, 14 Mar 2020 09:30:00 GMT"));
        assertEquals(2020, server.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, server.get(Calendar.MONTH));
        assertEquals(14, server.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, server.get(Calendar.HOUR_OF_DAY));
        // A date without the weekday and the time is expected to give null.
        assertNull(TimestampUtil.getServerTime("14 Mar 2020"));
    }

    @Test
    public void aPaddedMonthNoonAndAnUnknownMonthAreReadAsGiven() {
        assertEquals("Mar 14, 2020", TimestampUtil.getDateInCommonFormat("03/14/2020", "mm/dd/yyyy"));
        assertEquals("March 14, 2020", TimestampUtil.getDateInCommonFormatFullName("14/03/2020", "dd/mm/yyyy"));
        Calendar noon = Calendar.getInstance();
        // 12:30 is expected as hour 12, not 0.
        noon.setTime(TimestampUtil.getServerTime("Sat, 14 Mar 2020 12:30:00 GMT"));
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));
        // Calendar months count from 0, so the + 1 gives this month as a number from 1 to 12. An
        // unrecognised name such as Sept is expected to give that value.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, TimestampUtil.getMonthIntValue("Sept"));
    }

    @Test
    public void textIsReadFromAStreamAndAMissingAssetGivesNull() {
        // The CRLF pair becomes a single \n, and a newline is expected after the last line too.
        assertEquals("a\nb\n", FileIOUtil.generateString(new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
        // The test application has no such asset, so the expected answer is null rather than an
        // exception.
        assertNull(FileIOUtil.getTextFileString(RuntimeEnvironment.getApplication(), "missing.json"));
    }

    @Test
    public void theMostFrequentPixelColourWins() {
        // 3 by 2 is 6 pixels. Two are made blue below, which leaves four red, so red wins 4 to 2.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.setPixel(0, 0, Color.BLUE);
        bitmap.setPixel(2, 1, Color.BLUE);
        assertEquals(Color.RED, new ColorUtils().getMostProminentColor(bitmap));
    }

    @Test
    public void hockeyCrashReportingRegistersOnlyWithAnAppId() {
        AppConstants.HOCKEY_APP_ID = " ";
        // A blank id is expected to be accepted without an exception.
        CrashUtil.checkCrashesByHockey(RuntimeEnvironment.getApplication());
        AppConstants.HOCKEY_APP_ID = "0123456789abcdef0123456789abcdef";
        CrashUtil.checkCrashesByHockey(RuntimeEnvironment.getApplication());
        try {
            // The overload that takes the id directly is expected to throw
            // IllegalArgumentException for a value that is not 32 hex digits. The empty catch is
            // the passing path.
            CrashUtil.checkCrashesByHockey(RuntimeEnvironment.getApplication(), "short");
            fail("HockeyApp refuses an id that is not 32 hex digits");
        } catch (IllegalArgumentException expected) {
        }
    }
}
