/*
 * Covers two library helpers. ErrorHelper.getErrorMsg maps a FeedResponse status code to a user
 * message. ExclusiveThreadPoolExecutor refuses a Runnable that is submitted again while the same
 * instance is still running.
 */
package com.library.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Builds a response that carries only a status code, so the message can depend on nothing
     * else.
     */
    private static String message(int statusCode) {
        FeedResponse response = new FeedResponse();
        response.setStatusCode(statusCode);
        return ErrorHelper.getErrorMsg(response);
    }

    @Test
    public void errorHelperTurnsStatusCodesIntoMessages() {
        // A server timeout and an unknown network error share one message, while a missing
        // connection and an unknown error each get their own.
        assertEquals("No internet connection. Please try later.", message(FeedResponse.NEWORK_UNAVAILABLE));
        assertEquals("Network error has occured. Please try later.", message(FeedResponse.SERVER_TIME_OUT));
        assertEquals("Network error has occured. Please try later.", message(FeedResponse.UNKNOWN_NETWORK_ERROR));
        assertEquals("Unable to process your request. Please try again later.", message(FeedResponse.UNKNOWN_ERROR));
    }

    @Test
    public void exclusivePoolDropsARunnableThatIsStillRunning() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        Runnable job = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // The job blocks on the latch, so the second execute arrives while the first run is still
        // in progress and is dropped. The latch is released only after both submissions; releasing
        // it earlier could let the first run finish and the second one run too. awaitTermination
        // waits up to 5 seconds for all work to end before the count is read, so a late second run
        // would also be counted.
        ExclusiveThreadPoolExecutor executor = new ExclusiveThreadPoolExecutor();
        executor.execute(job);
        executor.execute(job);
        release.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(1, runs.get());
    }
}
