package publisher.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publisher's sign-in, billing and game servers, which can't be had here: a
 * plain HTTPS server on 127.0.0.1:443 for every host in stubs/hosts. Its certificate is the
 * keystore named by javax.net.ssl.trustStore (made by keytool at build time). Answers are JSON
 * computed from what it receives; every request is kept for tests to look at. Each area's paths
 * live in their own class, registered by one line in the constructor.
 */
public final class PublisherServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;

    private static final Gson GSON = new Gson();

    /** Answers one request: a String is sent as is, bytes as an image, anything else as JSON. */
    public interface Route {
        Object answer(Received request) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;
    public final LogUploadRoutes logUpload;
    public final LoginRoutes login;

    private PublisherServer() {
        new PassportRoutes(this);
        new CollectRoutes(this);
        new InstallRoutes(this);
        login = new LoginRoutes(this);
        new ShareRoutes(this);
        new WebRoutes(this);
        new PurchaseRoutes(this);
        logUpload = new LogUploadRoutes(this);
        new FloatPushRoutes(this);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("publisher stand-in listening on https://" + HOST + ":" + PORT);
    }

    /**
     * Starts a fresh server; waits up to five minutes while another process (another test run)
     * holds the port.
     */
    public static PublisherServer start() throws Exception {
        PublisherServer s = new PublisherServer();
        long deadline = System.currentTimeMillis() + 300000;
        for (int tries = 0; ; tries++) {
            try {
                s.server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                if (tries == 0) {
                    System.out.println("publisher stand-in: port " + PORT + " is busy, waiting");
                }
                Thread.sleep(300);
            }
        }
        s.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.server.createContext("/", s::handle);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Serves path (starting with "/") on every host. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves path on one host only, before any route for the path on every host. */
    public void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request for path, or null. */
    public Received last(String path) {
        List<Received> list = received(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The reply shape the SDK parses: result (1 = ok), msg and data. */
    public static Map<String, Object> reply(int result, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put("msg", msg);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    /** The SDK's request sign: MD5 of the UTF-8 text in lowercase hex. */
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        Received request = new Received(host, exchange.getRequestMethod(), path, params, type, body, bytes);
        received.add(request);

        Route route = routes.get(host + path);
        if (route == null) {
            route = routes.get(path);
        }
        int status = 200;
        Object answer;
        if (route == null) {
            status = 404;
            answer = reply(0, "no route for " + path, null);
        } else {
            try {
                answer = route.answer(request);
            } catch (Exception e) {
                status = 500;
                answer = reply(0, e.toString(), null);
            }
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        boolean html = answer instanceof String && ((String) answer).startsWith("<");
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                : (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** One request as the server got it: query and form params merged, raw body kept. */
    public static final class Received {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String contentType;
        public final String body;
        public final byte[] bytes;

        Received(String host, String method, String path, Map<String, String> params, String contentType, String body, byte[] bytes) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.params = params;
            this.contentType = contentType;
            this.body = body;
            this.bytes = bytes;
        }

        /** The param's value, or "" when it was not sent. */
        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }
}
