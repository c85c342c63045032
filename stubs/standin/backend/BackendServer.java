/*
 * Stands in for the operator's OTT backend (content, accounts, user data, billing and wallet
 * APIs) that the commons loaders, managers and Retrofit services call. An HTTP server bound to
 * loopback, on a port from a setting (0 = any free port), answering from its own data file
 * (stubs/data/backend.json, kept out of the compiled standin/ sources) and keeping per-user state
 * in memory. Billing answers unpaid: nothing is ever bought through it; only test code marks a
 * product paid (setPaid).
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The HTTP side: parses requests, resolves the caller's token and routes to {@link BackendState}.
 * Every error answer is {"error": {"code", "message", "status"}} with the HTTP status.
 */
public class BackendServer {

    /** Setting: the port to bind (0 = any free port). */
    public static final String PORT_PROPERTY = "backend.port";
    /** Setting: the data file; by default stubs/data/backend.json. */
    public static final String DATA_PROPERTY = "backend.data";
    static final String DEFAULT_DATA = "stubs/data/backend.json";

    /** An error answer. */
    static class HttpError extends RuntimeException {
        final int status;
        final String code;

        HttpError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final int requestedPort;
    private final Gson gson = new Gson();
    private final BackendState state;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public BackendServer(int port) throws IOException {
        this(port, loadData(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public BackendServer(int port, JsonObject data) {
        this.requestedPort = port;
        this.state = new BackendState(data);
    }

    public static JsonObject loadData(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file = new File(System.getProperty("user.dir"), path);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app is pointed at, ending with "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---- test hooks ----

    /** Test only: marks the product bought by the user, as the billing system never does here. */
    public void setPaid(String userId, String productId) {
        state.setPaid(userId, productId);
    }

    /** Test only: a new announcement (mail) for everyone. */
    public void addMail(JsonObject mail) {
        state.addMail(mail);
    }

    /** Test only: the last one-time password sent to the phone number. */
    public String lastOtp(String phone) {
        return state.lastOtp(phone);
    }

    /** The tracking and log URLs called so far (path and query). */
    public List<String> trackedUrls() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = readBody(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonElement jsonBody = null;
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        } else if (contentType != null && contentType.startsWith("application/json") && !body.isEmpty()) {
            jsonBody = JsonParser.parseString(body);
        }
        if (path.endsWith(".m3u8")) {
            servePlaylist(exchange, path.substring(1), params.get("VOD_RequestID"));
            return;
        }
        int status = 200;
        String answer;
        String type = "application/json; charset=utf-8";
        String playlist = params.containsKey("VOD_RequestID") ? state.playlist(params.get("VOD_RequestID")) : null;
        if (playlist != null) {
            // The stream address of a prepared live channel, catch-up or VOD: its HLS playlist.
            byte[] bytes = playlist.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        try {
            String[] segments = split(path);
            if (segments.length == 2 && "ads".equals(segments[0]) && segments[1].endsWith(".m3u8")) {
                type = "application/vnd.apple.mpegurl";
                answer = state.adPlaylist(segments[1].substring(0, segments[1].length() - 5));
            } else {
            JsonElement result = route(method, segments, params, jsonBody, exchange.getRequestURI().toString());
            answer = result == null ? "" : gson.toJson(result).replace("{base}", getBaseUrl())
                    .replace("{hostport}", "127.0.0.1:" + getPort());
            if (result == null) {
                status = 204;
            }
            }
        } catch (HttpError e) {
            status = e.status;
            answer = error(e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(500, "S0500", String.valueOf(e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        if (status != 204) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    /** A stream's HLS playlist, for the player the app hands the prepared address to. */
    private void servePlaylist(HttpExchange exchange, String locator, String requestId) throws IOException {
        int status = 200;
        byte[] bytes;
        try {
            bytes = state.vodPlaylist(locator, requestId).getBytes(StandardCharsets.UTF_8);
        } catch (HttpError e) {
            // Not a VOD's locator: a prepared live channel's stream (<service id>.m3u8).
            String prepared = state.playlist(requestId);
            status = prepared == null ? e.status : 200;
            bytes = prepared == null ? new byte[0] : prepared.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private String error(int status, String code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        inner.addProperty("status", status);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return gson.toJson(outer);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String[] split(String path) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                try {
                    parts.add(URLDecoder.decode(part, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    private static boolean is(String[] s, String... expected) {
        if (s.length != expected.length) {
            return false;
        }
        for (int i = 0; i < s.length; i++) {
            if (!"*".equals(expected[i]) && !expected[i].equals(s[i])) {
                return false;
            }
        }
        return true;
    }

    static int intParam(Map<String, String> p, String key, int fallback) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "S0400", "bad " + key);
        }
    }

    static long longParam(Map<String, String> p, String key, long fallback) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "S0400", "bad " + key);
        }
    }

    private JsonElement route(String method, String[] s, Map<String, String> p, JsonElement body, String uri) {
        BackendState st = state;
        String token = p.get("access_token");
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        boolean put = "PUT".equals(method);
        boolean delete = "DELETE".equals(method);

        if (get && is(s, "channel_ids")) {
            return st.channelIds();
        }
        if (s.length < 2 || !"api1".equals(s[0])) {
            throw new HttpError(404, "S0404", "no such request");
        }
        if (get && s.length >= 2 && "track".equals(s[1])) {
            tracked.add(uri);
            return null;
        }
        // platform and mails
        if (get && is(s, "api1", "platform")) {
            return st.platform();
        }
        if (get && is(s, "api1", "mails")) {
            return st.mails(p.get("types"), intParam(p, "offset", 0), intParam(p, "limit", 20));
        }
        if (get && is(s, "api1", "mails", "pairing_guide")) {
            return st.mails(BackendState.PAIRING_GUIDE, 0, 100);
        }
        // contents
        if (get && is(s, "api1", "contents", "menus")) {
            return st.menus();
        }
        if (get && is(s, "api1", "contents", "channels")) {
            return st.channels(intParam(p, "offset", 0), intParam(p, "limit", 1000));
        }
        if (get && is(s, "api1", "contents", "channels", "*")) {
            return st.channelProduct(s[3]);
        }
        if (get && is(s, "api1", "contents", "schedules")) {
            return st.schedules(p.get("channel_id"), longParam(p, "from", 0), longParam(p, "to", Long.MAX_VALUE),
                    intParam(p, "limit", 1000));
        }
        if (get && is(s, "api1", "contents", "schedules", "onair")) {
            return st.onAir(longParam(p, "now", System.currentTimeMillis()));
        }
        if (get && is(s, "api1", "contents", "schedules", "*")) {
            return st.schedule(s[3]);
        }
        if (get && is(s, "api1", "contents", "categories", "*")) {
            return st.categoryInfo(s[3]);
        }
        if (get && is(s, "api1", "contents", "categories", "*", "categories")) {
            return st.childCategories(s[3], intParam(p, "offset", 0), intParam(p, "limit", 20));
        }
        if (get && is(s, "api1", "contents", "categories", "*", "vods")) {
            return st.categoryVods(token, s[3], intParam(p, "offset", 0), intParam(p, "limit", 20), p.get("sort"));
        }
        if (get && is(s, "api1", "contents", "programs")) {
            return st.programs(token, p.get("ids"));
        }
        if (get && is(s, "api1", "contents", "programs", "*")) {
            return st.program(token, s[3]);
        }
        if (get && is(s, "api1", "contents", "programs", "*", "next")) {
            return st.nextEpisode(token, s[3]);
        }
        if (get && is(s, "api1", "contents", "programs", "*", "trailers")) {
            return st.programList(s[3], "trailers");
        }
        if (get && is(s, "api1", "contents", "programs", "*", "photos")) {
            return st.programList(s[3], "photos");
        }
        if ((post || delete) && is(s, "api1", "contents", "programs", "*", "like")) {
            st.like(token, s[3], post);
            return null;
        }
        if (get && is(s, "api1", "contents", "series", "*", "episodes")) {
            return st.episodes(token, s[3], intParam(p, "offset", 0), intParam(p, "limit", 30));
        }
        if (get && is(s, "api1", "contents", "series", "*", "last_watched")) {
            return st.lastWatched(token, s[3]);
        }
        if (get && is(s, "api1", "contents", "products", "*", "programs")) {
            return st.productPrograms(token, s[3]);
        }
        // campaigns, promotions and ads
        if (get && is(s, "api1", "campaigns", "groups")) {
            return st.campaignGroups(p.get("ids"));
        }
        if (get && is(s, "api1", "campaigns")) {
            return st.campaigns();
        }
        if (get && is(s, "api1", "promotions", "vods")) {
            return st.promotionVods(token);
        }
        if (get && is(s, "api1", "ads", "placements")) {
            return st.placements(p.get("device"));
        }
        if (get && is(s, "api1", "ads", "decision")) {
            return st.adDecision(p.get("request_id"), Boolean.parseBoolean(p.get("resume")), p.get("content_type"));
        }
        // playback
        if (get && is(s, "api1", "play", "vod")) {
            return st.prepareVod(token, intParam(p, "content_type", 0), p.get("id"), p.get("auth"), false);
        }
        if (get && is(s, "api1", "play", "cast")) {
            return st.prepareVod(token, intParam(p, "content_type", 0), p.get("id"), p.get("auth"), true);
        }
        if (get && is(s, "api1", "play", "live")) {
            return st.prepareLive(token, p.get("channel_id"), p.get("service_id"));
        }
        // search
        if (get && is(s, "api1", "search")) {
            return st.search(token, p.get("q"), p.get("target"), p.get("input_route"), intParam(p, "offset", 0),
                    intParam(p, "limit", 20));
        }
        if (get && is(s, "api1", "search", "complete")) {
            return st.complete(p.get("q"));
        }
        if (get && is(s, "api1", "search", "keywords", "popular")) {
            return st.popularKeywords();
        }
        if (get && is(s, "api1", "search", "keywords", "recommended")) {
            return st.recommendedKeywords();
        }
        if (get && is(s, "api1", "search", "history")) {
            return st.searchHistory(token);
        }
        if (delete && is(s, "api1", "search", "history")) {
            st.clearSearchHistory(token);
            return null;
        }
        // recommendations
        if (get && is(s, "api1", "recommend", "trending")) {
            return st.trending(token, p.get("category"), p.get("scenario_id"));
        }
        if (get && is(s, "api1", "recommend", "related", "*")) {
            return st.related(token, s[3]);
        }
        if (get && is(s, "api1", "recommend", "menu")) {
            return st.recommendMenu(token);
        }
        // user data
        if (is(s, "api1", "user", "channels")) {
            if (get) {
                return st.myChannels(token, intParam(p, "offset", 0), intParam(p, "limit", 1000));
            }
            if (post) {
                st.addMyChannel(token, p.get("channel_id"));
                return null;
            }
            if (delete) {
                st.deleteMyChannels(token, p.get("channel_ids"));
                return null;
            }
        }
        if (is(s, "api1", "user", "contents")) {
            if (get) {
                return st.myContents(token, intParam(p, "offset", 0), intParam(p, "limit", 20), p.get("category"),
                        p.get("sort"));
            }
            if (post) {
                st.addMyContent(token, p.get("program_id"));
                return null;
            }
            if (delete) {
                st.deleteMyContents(token, p.get("program_ids"));
                return null;
            }
        }
        if (get && is(s, "api1", "user", "resumes")) {
            return st.resumes(token, intParam(p, "offset", 0), intParam(p, "limit", 20));
        }
        if (put && is(s, "api1", "user", "resumes", "*")) {
            st.putResume(token, s[3], intParam(p, "offset", 0));
            return null;
        }
        if (delete && is(s, "api1", "user", "resumes", "*")) {
            st.deleteResume(token, s[3]);
            return null;
        }
        if (get && is(s, "api1", "user", "recently_watched")) {
            return st.recentlyWatched(token, intParam(p, "offset", 0), intParam(p, "limit", 20));
        }
        if (delete && is(s, "api1", "user", "recently_watched", "*")) {
            st.deleteWatched(token, s[3]);
            return null;
        }
        if (get && is(s, "api1", "user", "stb")) {
            return st.stbInfo(token, p.get("udid"));
        }
        if (is(s, "api1", "user", "reservations")) {
            if (get) {
                return st.reservations(token);
            }
            if (post) {
                st.addReservations(token, body);
                return null;
            }
            if (delete) {
                st.deleteReservations(token, p.get("schedule_ids"));
                return null;
            }
        }
        // accounts
        if (post && is(s, "api1", "auth", "login")) {
            return st.login(p.get("user_id"), p.get("password"), p.get("caller"));
        }
        if (post && is(s, "api1", "auth", "auto_login")) {
            return st.autoLogin(p.get("caller"));
        }
        if (post && is(s, "api1", "auth", "logout")) {
            st.logout(token);
            return null;
        }
        if (get && is(s, "api1", "account")) {
            return st.account(token);
        }
        if (post && is(s, "api1", "account", "pairing")) {
            return st.pair(token, p.get("otp"));
        }
        if (delete && is(s, "api1", "account", "pairing")) {
            st.unpair(token);
            return null;
        }
        if (put && is(s, "api1", "account", "password")) {
            st.changePassword(token, p.get("old_password"), p.get("new_password"));
            return null;
        }
        if (put && is(s, "api1", "account", "payment_option")) {
            st.changePaymentOption(token, p.get("method"));
            return null;
        }
        // purchases
        if (get && is(s, "api1", "purchases")) {
            return st.purchases(token, intParam(p, "offset", 0), intParam(p, "limit", 20),
                    Boolean.parseBoolean(p.get("single")));
        }
        if (get && is(s, "api1", "packages", "basic")) {
            return st.basicPackages(token);
        }
        if (get && is(s, "api1", "packages", "additional")) {
            return st.additionalPackages(token);
        }
        if (put && is(s, "api1", "purchases", "*", "renewal")) {
            st.changeRenewal(token, s[2], p.get("change_status"));
            return null;
        }
        if (post && is(s, "api1", "purchases", "upsell")) {
            st.upsell(token, p.get("product_id"));
            return null;
        }
        // wallet
        if (get && is(s, "api1", "wallet", "balance")) {
            return st.balance(token);
        }
        if (get && is(s, "api1", "wallet", "topup_methods")) {
            return st.topupMethods(token);
        }
        if (get && is(s, "api1", "wallet", "topups")) {
            return st.topupHistory(token, longParam(p, "from", 0), longParam(p, "to", Long.MAX_VALUE),
                    intParam(p, "page_no", 1), intParam(p, "row_count", 100));
        }
        if (post && is(s, "api1", "wallet", "otp")) {
            st.sendOtp(token, p.get("phone"));
            return null;
        }
        if (post && is(s, "api1", "wallet", "topups", "phone")) {
            return st.topupByPhone(token, p.get("phone"), intParam(p, "quantity", 1), intParam(p, "amount", 0),
                    intParam(p, "total", 0), p.get("otp"));
        }
        if (post && is(s, "api1", "wallet", "topups", "scratch_card")) {
            return st.topupByScratchCard(token, p.get("serial"), p.get("pin"));
        }
        throw new HttpError(404, "S0404", "no such request");
    }

    /** Runs the stand-in until the process ends; prints its address. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.getInteger(PORT_PROPERTY, 0));
        server.start();
        System.out.println(server.getBaseUrl());
    }
}
