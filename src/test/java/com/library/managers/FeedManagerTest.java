/*
 * Tests FeedManager's request path against an HttpServer run inside the test on a free loopback
 * port. The handler counts hits and records the method, Content-type and X-Society header of the
 * last request. It answers paths ending in /society with the society JSON, answers with status 500
 * for paths ending in /fail, and otherwise echoes the body with an "echo:" prefix. send, post and
 * get hand a request to FeedManager and poll the main looper through await until the callback
 * fills a holder. The caching tests call initDBHelper first, then rely on hit counts to tell cache
 * answers from server answers.
 */
package com.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.library.basemodels.BusinessObject;
import com.library.basemodels.Response;
import com.library.db.helper.FeedDBHelper;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.util.Serializer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    public static class Society extends BusinessObject {
        String name;
    }

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String base;
    /**
     * volatile because the handler runs on the server's own thread: it writes lastRequest and
     * reads society, while the test thread reads lastRequest and changes society.
     */
    private volatile String society = "{\"name\":\"Green Park\",\"id\":\"7\"}", lastRequest;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // getFirst gives null for a missing header, which turns into the word "null"; for
            // example, a JSON post without X-Society records "POST application/json null".
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-type") + " "
                    + exchange.getRequestHeaders().getFirst("X-Society");
            int status = path.endsWith("/fail") ? 500 : 200;
            byte[] reply = (path.endsWith("/society") ? society : "echo:" + body)
                    .getBytes(StandardCharsets.UTF_8);
            // The exact reply length is declared before the body is written, so the response has a
            // fixed length.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits on the main looper for the callback that the worker thread posts there. */
    private FeedResponse await(final FeedResponse[] holder) throws InterruptedException {
        // Polls for up to 10 seconds: each pass sleeps 10 ms, then runs the main looper's queue so
        // that the callback posted by the worker can run. If nothing arrives, assertNotNull fails
        // with "no callback".
        long end = System.currentTimeMillis() + 10000;
        while (holder[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", holder[0]);
        return holder[0];
    }

    /**
     * Shared by send and the callback. The callback also records the thread it ran on, so send can
     * check that results are delivered on the main looper's thread.
     */
    private final FeedResponse[] holder = new FeedResponse[1];
    private final Thread[] thread = new Thread[1];
    private final FeedManager.OnDataProcessed callback = new FeedManager.OnDataProcessed() {
        @Override
        public void onDataProcessed(Response response) {
            thread[0] = Thread.currentThread();
            holder[0] = (FeedResponse) response;
        }
    };

    private FeedResponse send(FeedParams params, HttpEntity entity) throws Exception {
        // Cleared before each request so that await cannot return the previous call's response.
        holder[0] = null;
        FeedManager.getInstance().executeRequest(params, entity);
        FeedResponse response = await(holder);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        return response;
    }

    private FeedResponse post(String url) throws Exception {
        ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>(Arrays.asList(
                new BasicNameValuePair("Accept", "application/json"),
                new BasicNameValuePair("Content-type", "application/json")));
        // Sends a JSON entity with JSON Accept and Content-type headers; the echoed body proves
        // that the entity itself went out unchanged.
        return send(new FeedParams.PostParamBuilder(url, callback).setActivityTaskId(hashCode()).setHttpHeaderParams(headers).build(),
                new StringEntity("{\"SocietyID\":\"1\"}"));
    }

    @Test
    public void postReachesTheCallerOnTheMainThreadWithTheBody() throws Exception {
        FeedResponse response = post(base + "/json/Login");
        assertTrue(response.hasSucceeded());
        assertEquals(FeedResponse.RESULT_OK, response.getStatusCode());
        assertEquals("echo:{\"SocietyID\":\"1\"}", response.getResonseString());
        assertEquals("POST application/json null", lastRequest);
    }

    @Test
    public void formPostAndPutSendTheirPairsAndHeaders() throws Exception {
        // The space and the ampersand must arrive form-encoded, as "A+101" and "A%26B". The entity
        // is null, so the body comes from the pairs, and the Content-type becomes form-urlencoded
        // with UTF-8 instead.
        List<BasicNameValuePair> pairs = Arrays.asList(new BasicNameValuePair("Flat", "A 101"), new BasicNameValuePair("Block", "A&B"));
        List<BasicNameValuePair> headers = Arrays.asList(new BasicNameValuePair("X-Society", "7"));
        FeedResponse posted = send(new FeedParams.PostParamBuilder(base + "/json/Form", callback).setHttpBodyParams(pairs)
                .setHttpHeaderParams(headers).build(), null);
        assertEquals("echo:Flat=A+101&Block=A%26B", posted.getResonseString());
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 7", lastRequest);

        FeedParams.PutParamBuilder put = new FeedParams.PutParamBuilder(base + "/json/Form", callback);
        put.setHttpBodyParams(pairs);
        FeedResponse putted = send(put.setHttpHeaderParams(headers).build(), null);
        assertTrue(putted.hasSucceeded());
        assertEquals("echo:Flat=A+101&Block=A%26B", putted.getResonseString());
        assertEquals("PUT application/x-www-form-urlencoded; charset=UTF-8 7", lastRequest);
    }

    @Test
    public void serverErrorAndUnreachableHostAreFailures() throws Exception {
        // A 500 reply is a failure that keeps the server's status code.
        FeedResponse error = post(base + "/json/fail");
        assertFalse(error.hasSucceeded());
        assertEquals(500, error.getStatusCode());

        // With the server stopped the connection cannot be made, and the failure is reported as
        // UNKNOWN_ERROR rather than as a network status.
        server.stop(0);
        FeedResponse unreachable = post(base + "/json/Login");
        assertFalse(unreachable.hasSucceeded());
        assertEquals(FeedResponse.UNKNOWN_ERROR, unreachable.getStatusCode());
    }

    @Test
    public void cachedGetIsParsedAndAnsweredFromTheCacheTheSecondTime() throws Exception {
        FeedManager.getInstance().initDBHelper(RuntimeEnvironment.getApplication());
        // The first GET reaches the server and is parsed into Society. The second is answered from
        // the cache, which is why hits stays at 1.
        FeedResponse first = get(base + "/json/society");
        assertTrue(first.hasSucceeded());
        assertFalse(first.isDataFromCache());
        assertEquals("Green Park", ((Society) first.getBusinessObj()).name);

        FeedResponse second = get(base + "/json/society");
        assertTrue(second.isDataFromCache());
        assertEquals("7", second.getBusinessObj().getId());
        assertEquals(1, hits.get());

        // With an update listener the cached answer is followed by a fresh request.
        society = "{\"name\":\"Lake View\",\"id\":\"7\"}";
        FeedResponse[] updated = new FeedResponse[1];
        // The cached copy still arrives first, with the old name. The update listener then
        // receives the fresh server reply, which carries the changed name.
        assertTrue(get(base + "/json/society", false, updated).isDataFromCache());
        assertEquals("Lake View", ((Society) await(updated).getBusinessObj()).name);
    }

    @Test
    public void databaseCacheRefreshAndExpiryDecideWhenTheServerIsAsked() throws Exception {
        FeedManager.getInstance().initDBHelper(RuntimeEnvironment.getApplication());
        // A second helper on the same database puts rows in place before FeedManager reads them.
        FeedDBHelper db = new FeedDBHelper(RuntimeEnvironment.getApplication());
        Society stored = new Society();
        stored.name = "Stored";
        String fresh = base + "/json/fresh/society", old = base + "/json/old/society", failing = base + "/json/fail";
        db.insertFeed(fresh, Serializer.serialize(stored), false);
        db.insertFeed(old, Serializer.serialize(stored), false);
        db.insertFeed(failing, Serializer.serialize(stored), false);
        // Setting the time to 0 on every row except the fresh one makes those rows look expired,
        // while the fresh row keeps the time of its insert.
        db.getDB().execSQL("UPDATE " + FeedDBHelper.FEED_TABLE + " SET " + FeedDBHelper.COL_TIME + "=? WHERE "
                + FeedDBHelper.COL_URL + "<>?", new Object[]{0, fresh});

        // The fresh row is within its lifetime, so no request is made and hits stays 0.
        FeedResponse fromDb = get(fresh, false);
        assertTrue(fromDb.isDataFromCache());
        assertEquals("Stored", ((Society) fromDb.getBusinessObj()).name);
        assertEquals(0, hits.get());

        // Asking for a refresh skips the fresh cache row and goes to the server, giving 1 hit.
        FeedResponse refreshed = get(fresh, true);
        assertFalse(refreshed.isDataFromCache());
        assertEquals("Green Park", ((Society) refreshed.getBusinessObj()).name);
        assertEquals(1, hits.get());

        // The expired row sends the request to the server, which gives 2 hits and the server's
        // data.
        FeedResponse expired = get(old, false);
        assertFalse(expired.isDataFromCache());
        assertEquals("Green Park", ((Society) expired.getBusinessObj()).name);
        assertEquals(2, hits.get());

        // Expired and the server fails: the stale copy answers, as a success from the cache.
        FeedResponse stale = get(failing, false);
        // The failing path ending in /fail still costs a hit, making 3. The expired stored copy is
        // then returned as a success marked as coming from the cache.
        assertEquals(3, hits.get());
        assertTrue(stale.hasSucceeded());
        assertTrue(stale.isDataFromCache());
        assertEquals("Stored", ((Society) stale.getBusinessObj()).name);
    }

    private FeedResponse get(String url) throws Exception {
        return get(url, false);
    }

    private FeedResponse get(String url, boolean refresh) throws Exception {
        return get(url, refresh, null);
    }

    /**
     * Uses its own local holder, not the shared one, and parses replies into Society. An update
     * listener is attached only when an array is passed in to receive its response.
     */
    private FeedResponse get(String url, boolean refresh, final FeedResponse[] updated) throws Exception {
        final FeedResponse[] holder = new FeedResponse[1];
        FeedManager.getInstance().executeRequest(new FeedParams.GetParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                holder[0] = (FeedResponse) response;
            }
        }).setModelClassForJson(Society.class).isToBeRefreshed(refresh).setUpdatedDataListner(updated == null ? null : new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                updated[0] = (FeedResponse) response;
            }
        }).build());
        return await(holder);
    }
}
