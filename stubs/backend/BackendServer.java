// Stand-in for the SDK's backend, which can't be had here: a small HTTPS server that the tests and the example start
// in-process on this machine. It serves the blocklist config, the SDK config and the wrapper script from the data files
// beside it (a run may hand in another folder), answers the account check with 403 for every key that the caller has not
// activated itself, and records every POSTed report, answering 200 {} (503 to everything while a test has set it down).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer {

    /** The setting that points the hosts the SDK names at this server (read by the SDK's HttpRequestTask). */
    public static final String HOST_SETTING = "p.haeg.ads.backend";

    /** One POST the SDK sent. */
    public static final class Report {
        public final String path;
        public final String body;

        Report(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final File dataDir;
    private final Set<String> activeKeys = ConcurrentHashMap.newKeySet();
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;
    private volatile boolean down;

    /** @param dataDir the folder with config.json, sdk-config.json and sdk.min.js (stubs/backend by default) */
    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free port of this machine, trusts its certificate and points the SDK's hosts here. */
    public BackendServer start() throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty(HOST_SETTING, host());
        return this;
    }

    public void stop() {
        System.clearProperty(HOST_SETTING);
        if (server != null) {
            server.stop(0);
        }
    }

    /** host:port of this server. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** Marks an API key active: only a caller's own call does this. */
    public void activate(String apiKey) {
        activeKeys.add(apiKey);
    }

    /** While set, every request is answered 503, as in an outage of the backend (POSTs are still recorded). */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The reports POSTed so far to paths ending in the given endpoint. */
    public List<Report> reports(String endpoint) {
        List<Report> found = new ArrayList<>();
        synchronized (reports) {
            for (Report report : reports) {
                if (report.path.endsWith("/" + endpoint)) {
                    found.add(report);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if ("POST".equals(exchange.getRequestMethod())) {
            reports.add(new Report(path, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            send(exchange, down ? 503 : 200, "{}");
        } else if (down) {
            send(exchange, 503, "{}");
        } else if (path.endsWith("/config.json") && parts.length == 3) {
            if (activeKeys.contains(parts[1])) {
                send(exchange, 200, data("config.json"));
            } else {
                send(exchange, 403, "{\"error\":\"inactive key\"}");
            }
        } else if (path.contains("/sdk_config/")) {
            send(exchange, 200, "{\"json\":\"" + URLEncoder.encode(data("sdk-config.json"), "UTF-8") + "\"}");
        } else if (path.endsWith(".js")) {
            send(exchange, 200, data("sdk.min.js"));
        } else {
            send(exchange, 404, "{}");
        }
    }

    /** A data file, with {host} standing for this server's address. */
    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
                .replace("{host}", host());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
