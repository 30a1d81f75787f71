package societyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the society's web service, which is not here. It answers the app's JSON POSTs under
 * /Services/Service1.svc/json/<Endpoint> from in-memory tables seeded from seed.txt beside it, and
 * serves stored files under /application and /Application. Each feature's endpoints are in their
 * own class (AccountEndpoints and the others), registered in the constructor. Mail, SMS and flash
 * messages are not sent anywhere: they go to the outbox table.
 */
public class StandInServer {

    /**
     * One endpoint: the request body in, a reply out. A List of rows is sent in the service's
     * wrapped form ["[{...}]"]; a JSONObject is sent as it is.
     */
    public interface Endpoint {
        Object answer(JSONObject body) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private StandInServer(int port) throws IOException, JSONException {
        AccountEndpoints.register(this);
        SocietyEndpoints.register(this);
        MemberEndpoints.register(this);
        HelperEndpoints.register(this);
        MeetingEndpoints.register(this);
        TicketEndpoints.register(this);
        DefaulterEndpoints.register(this);
        PurchaseEndpoints.register(this);
        AboutSocietyEndpoints.register(this);
        BroadcastEndpoints.register(this);
        NoticeEndpoints.register(this);
        SoftwareHelpEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Services/Service1.svc/json/", this::post);
        server.createContext("/application/", this::download);
        server.createContext("/Application/", this::download);
        reset();
        server.start();
    }

    /** Starts on the port, 0 for a free one. */
    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's society.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void on(String endpoint, Endpoint answer) {
        endpoints.put(endpoint, answer);
    }

    /** Drops every change and loads seed.txt again. */
    public synchronized void reset() throws IOException, JSONException {
        tables.clear();
        files.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(resource("seed.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(" ", 2);
            if (parts[0].equals("file")) {
                String[] file = parts[1].split(" ");
                files.put(file[0], readAll(resource(file[1])));
            } else {
                insert(parts[0], new JSONObject(parts[1]));
            }
        }
    }

    private InputStream resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        return in;
    }

    // ---- the tables: rows of string values, keyed as the app's JSON keys ----

    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(table, rows);
        }
        return rows;
    }

    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : rows(table)) {
            if (row.optString(key).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose key holds the value, or null. */
    public synchronized JSONObject find(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        rows(table).add(row);
        return row;
    }

    public synchronized void delete(String table, String key, String value) {
        for (Iterator<JSONObject> it = rows(table).iterator(); it.hasNext(); ) {
            if (it.next().optString(key).equals(value)) {
                it.remove();
            }
        }
    }

    /** One more than the largest number under the key. */
    public synchronized String nextId(String table, String key) {
        long max = 0;
        for (JSONObject row : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(row.optString(key)));
            } catch (NumberFormatException e) {
                // not a numbered row
            }
        }
        return String.valueOf(max + 1);
    }

    /** A reply row made of key and value pairs. */
    public static JSONObject row(String... keysAndValues) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** Stores a file that the /application addresses then serve, under a path such as /Uploads/x.pdf. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /**
     * A file's bytes as the app's FileUtility sends them: Base64, URL-encoded unless the screen
     * turned that off, of a JPEG for an image's name and of the file's own Base64 text for any other.
     */
    public static byte[] decodeFile(String name, String data) throws UnsupportedEncodingException {
        byte[] bytes = Base64.getMimeDecoder().decode(data.contains("%") ? URLDecoder.decode(data, "UTF-8") : data);
        return name.matches(".*(\\.jpg|\\.png|jpeg|gif)") ? bytes : Base64.getMimeDecoder().decode(bytes);
    }

    // ---- HTTP ----

    private void post(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/Services/Service1.svc/json/".length());
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null || !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 404, "no endpoint " + name);
            return;
        }
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1).trim();
            Object reply;
            synchronized (this) {
                reply = endpoint.answer(text.isEmpty() ? new JSONObject() : new JSONObject(text));
            }
            if (reply instanceof List) {
                reply = new JSONArray().put(new JSONArray((List<?>) reply).toString());
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data = getFile(path.substring(path.indexOf('/', 1)));
        if (data == null) {
            send(exchange, 404, "no file " + path);
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

}
