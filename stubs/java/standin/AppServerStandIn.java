/*
 * Stand-in for the app's own PHP server and for the SMS gateway sms.webtechsolution.co, neither of which is
 * in this repository; used by the tests and the start command. One plain JDK HttpServer on 127.0.0.1 (on the
 * port of the app's base URL setting, 8089): the app's endpoints are answered by StandInStore from state kept in
 * memory, pictures it stored are served at /images/<name>, and requests for the gateway (reaching this server
 * through the JVM's http.proxyHost/http.proxyPort, Host: sms.webtechsolution.co) are answered like the gateway.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServerStandIn {
    private static final String SMS_HOST = "sms.webtechsolution.co";

    private final StandInStore store = new StandInStore();
    private final Map<String, List<String>> smsByMobile = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "app-server-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer server;

    private AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a fresh stand-in (seeded from standin/seed.json) on 127.0.0.1:port. */
    public static AppServerStandIn start(int port) {
        try {
            return new AppServerStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in cannot listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The text of the last SMS the gateway took for this number (10 digits, 91 prefix optional), or null. */
    public String lastSmsTo(String mobile) {
        String key = mobileKey(mobile);
        List<String> messages = key == null ? null : smsByMobile.get(key);
        if (messages == null) return null;
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** The device token stored at the last sign-in of the account with this mobile ("" if none sent), or null. */
    public String tokenOf(String mobile) {
        return store.tokenOf(mobile);
    }

    /** The status of the program: N waiting, Y approved, C not approved, D deleted; null if unknown. */
    public String eventStatus(String eventId) {
        return store.eventStatus(eventId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
            String path = exchange.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (host.toLowerCase(Locale.ROOT).startsWith(SMS_HOST) || last.equalsIgnoreCase("pushsms.aspx")) {
                send(exchange, 200, "text/plain; charset=utf-8", gateway(params(exchange)).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/images/")) {
                byte[] image = store.image(path.substring(path.lastIndexOf("/images/") + 8));
                if (image == null) send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
            } else {
                Map<String, Object> answer = store.answer(last, params(exchange), "http://" + host + "/images/");
                if (answer == null) json(exchange, 404, Map.of("error", true, "statusMsg", "F", "message", "Unknown endpoint " + path));
                else json(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(exchange, 500, Map.of("error", true, "statusMsg", "F", "message", "Stand-in error: " + e));
        } finally {
            exchange.close();
        }
    }

    private String gateway(Map<String, String> p) {
        String mobile = mobileKey(p.get("msisdn"));
        String message = p.getOrDefault("msg", "");
        if (p.getOrDefault("user", "").isBlank() || p.getOrDefault("password", "").isBlank()) return "FAILED: invalid credentials";
        if (mobile == null) return "FAILED: invalid msisdn";
        if (message.isBlank()) return "FAILED: empty message";
        List<String> messages = smsByMobile.computeIfAbsent(mobile, k -> new ArrayList<>());
        synchronized (messages) {
            messages.add(message);
        }
        return "SUCCESS: message submitted";
    }

    /** The 10-digit form of a mobile number ("+91"/"91" prefix dropped), or null when it is not one. */
    static String mobileKey(String mobile) {
        if (mobile == null) return null;
        String digits = mobile.trim().replaceFirst("^\\+", "");
        if (digits.matches("91\\d{10}")) digits = digits.substring(2);
        return digits.matches("\\d{10}") ? digits : null;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void json(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
