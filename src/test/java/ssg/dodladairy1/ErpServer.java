package ssg.dodladairy1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: runs the ERP stand-in (stubs/erp/server.py with stubs/erp/seed.json) once per test
 * JVM on a free port and points the app at it through the system property "dodla.erp". Call
 * {@link #start()} before any class reads Constants, as {@link WithErpServer} does.
 */
public final class ErpServer {

    private static final String PROPERTY = "dodla.erp";

    private ErpServer() {
    }

    /**
     * Starts the stand-in unless one already accepts connections at "dodla.erp" (started by an
     * earlier test class, whatever its class loader, or by the caller), and returns its address.
     */
    public static synchronized String start() {
        String base = System.getProperty(PROPERTY);
        if (base != null && accepts(base)) {
            return base;
        }
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            File log = new File(dir, "target/erp-server.log");
            log.getParentFile().mkdirs();
            Process process = new ProcessBuilder("python3", "stubs/erp/server.py", String.valueOf(port), "stubs/erp/seed.json")
                    .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            base = "http://127.0.0.1:" + port + "/erp/";
            long deadline = System.currentTimeMillis() + 15000;
            while (!accepts(base)) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("The ERP stand-in did not start, see " + log);
                }
                Thread.sleep(100);
            }
            System.setProperty(PROPERTY, base);
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the stand-in's records back to the seed. */
    public static void reset() {
        request("POST", "_reset", "{}");
    }

    /** Moves the stand-in's today the given number of days away from the real one, until reset. */
    public static void shiftDays(int days) {
        request("POST", "_clock", "{\"days\":" + days + "}");
    }

    /** The stand-in's stored records of one entity, as stored (no derived fields). */
    public static JSONArray records(String entity) {
        try {
            return new JSONArray(request("GET", "_records/" + entity, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores one record (an update when it holds the id of a stored one) and returns it. */
    public static JSONObject insert(String entity, JSONObject record) {
        try {
            String reply = request("POST", "_records/" + entity, new JSONObject().put("data", record).toString());
            return new JSONObject(reply).getJSONObject("response").getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(String base) {
        try (Socket socket = new Socket()) {
            URL url = new URL(base);
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String request(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
