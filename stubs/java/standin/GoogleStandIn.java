/*
 * Stand-in, for the tests and the start command, for two outside https services the app calls:
 * <ul>
 * <li>the YouTube Data API v3: {@code GET https://www.googleapis.com/youtube/v3/playlistItems?part=…&maxResults=…
 *     &playlistId=…&key=…} ({@code ApiInterface.getYoutubeThumbnail}), answered from
 *     {@code stubs/resources/standin/youtube-playlists.json} in the API's JSON shape (the snippet part, the
 *     first maxResults items, no page tokens), with the API's errors for a missing key (403) and an unknown
 *     playlist (404, see {@link #removePlaylist});</li>
 * <li>the Play store page: {@code GET https://play.google.com/store/apps/details?id=…&hl=en}
 *     ({@code HomeFragment.GetVersionCode}), whose "Current Version" row shows {@link #setStoreVersion}.</li>
 * </ul>
 * The app's URLs stay as they are: the JVM's https proxy is this server. It answers {@code CONNECT} with 200,
 * then speaks TLS (HTTP/1.1 only, so that the Host header tells the two hosts apart).
 * <p>System properties it relies on (surefire's argLine in pom.xml sets them):
 * {@code javax.net.ssl.trustStore} and {@code javax.net.ssl.trustStorePassword}: a PKCS12 file (key alias
 * {@code standin}, SAN dns:www.googleapis.com,dns:play.google.com) that serves as this server's key store too;
 * {@code https.proxyHost=127.0.0.1} and {@code https.proxyPort=}the port given to {@link #start} (8443),
 * read by the clients (OkHttp, HttpsURLConnection/jsoup), not here.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class GoogleStandIn {

    public static final String APP_ID = "com.veldenex.islamicishtehar";
    private static final String YOUTUBE = "www.googleapis.com", STORE = "play.google.com";
    // YouTube's thumbnail names and sizes: default, medium, high, standard
    private static final String[][] THUMBNAILS = {
            {"default", "default.jpg", "120", "90"}, {"medium", "mqdefault.jpg", "320", "180"},
            {"high", "hqdefault.jpg", "480", "360"}, {"standard", "sddefault.jpg", "640", "480"}};

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data = loadData();
    private volatile String storeVersion = "1.0";

    private GoogleStandIn() {
    }

    /** Starts the stand-in on 127.0.0.1:port (the tests use 8443, the https.proxyPort of pom.xml). */
    public static GoogleStandIn start(int port) throws IOException {
        GoogleStandIn standIn = new GoogleStandIn();
        standIn.server.useHttps(serverTls().getSocketFactory(), true);
        standIn.server.setProtocolNegotiationEnabled(false);
        standIn.server.setDispatcher(standIn.new Router());
        standIn.server.start(InetAddress.getByName("127.0.0.1"), port);
        return standIn;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The version the store page shows ("1.0", the app's own, at start). */
    public void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** Forgets that playlist: the API then answers it with its 404 playlistNotFound. */
    public void removePlaylist(String playlistId) {
        data.getAsJsonObject("playlists").remove(playlistId);
    }

    private final class Router extends Dispatcher {
        /** Each connection starts as a tunnel: after its CONNECT is answered the socket switches to TLS. */
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                String host = hostOnly(request.getRequestLine().split(" ")[1]); // CONNECT host:443 HTTP/1.1
                return YOUTUBE.equals(host) || STORE.equals(host) ? new MockResponse()
                        : new MockResponse().setResponseCode(502).setBody("GoogleStandIn serves only " + YOUTUBE + " and " + STORE);
            }
            String host = hostOnly(request.getHeader("Host"));
            HttpUrl url = request.getRequestUrl();
            if (YOUTUBE.equals(host) && url.encodedPath().equals("/youtube/v3/playlistItems")) {
                return playlistItems(url);
            }
            if (STORE.equals(host) && url.encodedPath().equals("/store/apps/details")) {
                return storePage(url.queryParameter("id"));
            }
            return notFound();
        }
    }

    // ---- YouTube Data API: playlistItems.list (part=snippet, as the app asks) ----

    private MockResponse playlistItems(HttpUrl url) {
        if (blank(url.queryParameter("key"))) {
            return apiError(403, "global", "forbidden", "The request is missing a valid API key.", "PERMISSION_DENIED");
        }
        String playlistId = url.queryParameter("playlistId");
        JsonElement list = playlistId == null ? null : data.getAsJsonObject("playlists").get(playlistId);
        if (list == null) {
            return apiError(404, "youtube.playlistItem", "playlistNotFound",
                    "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.", "NOT_FOUND");
        }
        String max = url.queryParameter("maxResults");
        int maxResults = max == null ? 5 : Integer.parseInt(max);
        JsonArray videos = list.getAsJsonArray();
        JsonArray items = new JsonArray();
        for (int i = 0; i < Math.min(videos.size(), maxResults); i++) {
            items.add(item(i, videos.get(i).getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#playlistItemListResponse");
        answer.add("items", items);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", videos.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        answer.add("pageInfo", pageInfo);
        return json(200, answer);
    }

    private JsonObject item(int position, JsonObject video) {
        String videoId = video.get("videoId").getAsString();
        JsonObject snippet = new JsonObject();
        snippet.add("title", video.get("title"));
        snippet.add("description", video.get("description"));
        JsonObject thumbnails = new JsonObject();
        for (String[] t : THUMBNAILS) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", data.get("imageBase").getAsString() + videoId + "/" + t[1]);
            thumbnail.addProperty("width", Integer.parseInt(t[2]));
            thumbnail.addProperty("height", Integer.parseInt(t[3]));
            thumbnails.add(t[0], thumbnail);
        }
        snippet.add("thumbnails", thumbnails);
        snippet.addProperty("position", position);
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#video");
        resourceId.addProperty("videoId", videoId);
        snippet.add("resourceId", resourceId);
        JsonObject item = new JsonObject();
        item.add("snippet", snippet);
        return item;
    }

    /** The API's error body: {"error":{"code","message","errors":[{message,domain,reason}],"status"}}. */
    private static MockResponse apiError(int code, String domain, String reason, String message, String status) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", domain);
        detail.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", status);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return json(code, body);
    }

    // ---- Play store page ----

    private MockResponse storePage(String id) {
        if (!APP_ID.equals(id)) {
            return notFound();
        }
        String version = storeVersion;
        String html = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<title>Islamic Ishtehar - Apps on Google Play</title></head><body>"
                + "<h1 itemprop=\"name\">Islamic Ishtehar</h1><a href=\"/store/apps/developer?id=Veldenex\">Veldenex</a>"
                + "<h2>Additional Information</h2><div class=\"info\">"
                + row("Updated", "November 23, 2020") + row("Installs", "1,000+")
                + row("Current Version", version.replace("&", "&amp;").replace("<", "&lt;"))
                + row("Requires Android", "5.0 and up") + row("Offered By", "Veldenex")
                + "</div></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /** A label and its value as sibling elements: the app reads the siblings of the "Current Version" label. */
    private static String row(String label, String value) {
        return "<div class=\"row\"><div class=\"label\">" + label + "</div><span class=\"value\">" + value + "</span></div>";
    }

    // ---- helpers ----

    private static MockResponse notFound() {
        return new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html lang=\"en\"><title>Error 404 (Not Found)</title>"
                        + "<p><b>404.</b> The requested URL was not found on this server.</p></html>");
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(body));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** "host", "host:443" or null -> "host" in lower case. */
    private static String hostOnly(String authority) {
        if (authority == null) {
            return "";
        }
        int colon = authority.lastIndexOf(':');
        return (colon < 0 ? authority : authority.substring(0, colon)).toLowerCase(Locale.US);
    }

    private static JsonObject loadData() {
        InputStream in = GoogleStandIn.class.getResourceAsStream("youtube-playlists.json");
        if (in == null) {
            throw new IllegalStateException("standin/youtube-playlists.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** TLS with the key of the PKCS12 file that the JVM trusts (javax.net.ssl.trustStore / trustStorePassword). */
    private static SSLContext serverTls() throws IOException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (file == null || password == null) {
            throw new IllegalStateException("GoogleStandIn needs -Djavax.net.ssl.trustStore=<PKCS12 file with the key 'standin'>"
                    + " and -Djavax.net.ssl.trustStorePassword=<its password>");
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("GoogleStandIn: cannot use the key store " + file, e);
        }
    }
}
