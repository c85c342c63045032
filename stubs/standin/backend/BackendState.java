/*
 * Stands in for the operator's OTT backend: the content catalogue read from the data file and
 * the state the backend keeps (sessions, favourites, reservations, watch and search history,
 * wallet, purchases, pairing). Answers are Gson trees whose keys are the app's JSON names.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import standin.backend.BackendServer.HttpError;

/**
 * All the work of the stand-in backend. Methods are synchronized: requests arrive on several
 * threads.
 */
class BackendState {

    /** The mail type of the pairing guide. */
    static final String PAIRING_GUIDE = "pairing_guide";
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long MONTH = 30 * DAY;
    /** A resume point this close to the end is no resume point. */
    private static final long END_MARGIN = 10000;

    private static class Watch {
        String programId;
        String watchedId;
        int offset;
        long time;
    }

    private static class User {
        JsonObject data;
        String password;
        final LinkedHashSet<String> channels = new LinkedHashSet<>();
        final LinkedHashMap<String, Long> contents = new LinkedHashMap<>();
        final LinkedHashMap<String, Watch> history = new LinkedHashMap<>();
        final ArrayList<String> searches = new ArrayList<>();
        final ArrayList<JsonObject> reservations = new ArrayList<>();
        final ArrayList<JsonObject> purchases = new ArrayList<>();
        final ArrayList<JsonObject> topups = new ArrayList<>();
        final HashSet<String> likes = new HashSet<>();
        final LinkedHashSet<String> devices = new LinkedHashSet<>();
        long topup;
        long bonus;
        String paymentOption;

        String id() {
            return data.get("id").getAsString();
        }
    }

    private static class Session {
        final User user;
        final String stbUdid;

        Session(User user, String stbUdid) {
            this.user = user;
            this.stbUdid = stbUdid;
        }
    }

    private final JsonObject data;
    private final LinkedHashMap<String, User> users = new LinkedHashMap<>();
    private final HashMap<String, Session> sessions = new HashMap<>();
    private final HashMap<String, String> lastUserOfDevice = new HashMap<>();
    /** udid of a set-top box → id of the user paired with it. */
    private final HashMap<String, String> pairedBoxes = new HashMap<>();
    private final HashMap<String, Integer> likeCounts = new HashMap<>();
    private final LinkedHashMap<String, Integer> keywordCounts = new LinkedHashMap<>();
    private final HashMap<String, String> otps = new HashMap<>();
    private final HashMap<String, String> prepared = new HashMap<>();
    private final HashSet<String> usedCards = new HashSet<>();
    private final Random random = new Random();
    private int sequence;

    BackendState(JsonObject data) {
        this.data = data;
        for (JsonElement element : array("users")) {
            JsonObject json = element.getAsJsonObject();
            User user = new User();
            user.password = json.get("password").getAsString();
            JsonObject info = json.deepCopy();
            info.remove("password");
            info.remove("wallet");
            info.remove("device_limit");
            user.data = info;
            user.paymentOption = str(json, "payment_option");
            JsonObject wallet = json.getAsJsonObject("wallet");
            if (wallet != null) {
                user.topup = wallet.get("topup").getAsLong();
                user.bonus = wallet.get("bonus").getAsLong();
            }
            users.put(user.id(), user);
        }
        for (JsonElement element : array("popular_keywords")) {
            keywordCounts.put(element.getAsString(), 1);
        }
    }

    // ---- helpers ----

    private JsonArray array(String key) {
        JsonArray array = data.getAsJsonArray(key);
        return array == null ? new JsonArray() : array;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject listOf(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("data", items);
        return o;
    }

    private static JsonObject page(List<JsonObject> all, int offset, int limit) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && items.size() < limit; i++) {
            items.add(all.get(i));
        }
        JsonObject o = listOf(items);
        o.addProperty("total", all.size());
        return o;
    }

    private static HttpError notFound(String what) {
        return new HttpError(404, "S0404", what + " not found");
    }

    private static List<String> ids(String csv) {
        ArrayList<String> list = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    /** The first text of a multilingual array (the "vi" one when present). */
    private static String text(JsonElement mlt) {
        if (mlt == null || !mlt.isJsonArray() || mlt.getAsJsonArray().size() == 0) {
            return "";
        }
        for (JsonElement e : mlt.getAsJsonArray()) {
            if ("vi".equals(str(e.getAsJsonObject(), "lang"))) {
                return str(e.getAsJsonObject(), "text");
            }
        }
        return str(mlt.getAsJsonArray().get(0).getAsJsonObject(), "text");
    }

    /** Lower case without accents, for matching keywords. */
    private static String fold(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }

    private Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    private User user(String token) {
        Session session = session(token);
        if (session == null) {
            throw new HttpError(401, "F0101", "sign-in required");
        }
        return session.user;
    }

    private User optionalUser(String token) {
        Session session = session(token);
        return session == null ? null : session.user;
    }

    private String newId(String prefix) {
        sequence++;
        return prefix + sequence;
    }

    // ---- platform ----

    synchronized JsonObject platform() {
        return listOf(array("platform"));
    }

    synchronized JsonObject mails(String types, int offset, int limit) {
        List<String> wanted = ids(types);
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array("mails")) {
            JsonObject mail = e.getAsJsonObject();
            String type = str(mail, "type");
            if (wanted.isEmpty() ? !PAIRING_GUIDE.equals(type) : wanted.contains(type)) {
                found.add(mail);
            }
        }
        return page(found, offset, limit);
    }

    synchronized void addMail(JsonObject mail) {
        array("mails").add(mail);
    }

    // ---- channels and schedules ----

    synchronized JsonArray menus() {
        return array("menus");
    }

    synchronized JsonArray channelIds() {
        JsonArray ids = new JsonArray();
        for (JsonElement e : array("channels")) {
            ids.add(e.getAsJsonObject().get("id"));
        }
        return ids;
    }

    synchronized JsonObject channels(int offset, int limit) {
        ArrayList<JsonObject> all = new ArrayList<>();
        for (JsonElement e : array("channels")) {
            all.add(e.getAsJsonObject());
        }
        return page(all, offset, limit);
    }

    private JsonObject findChannel(String channelId, String serviceId) {
        for (JsonElement e : array("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (channelId != null && (channelId.equals(str(c, "id"))
                    || channelId.equals(str(c.getAsJsonObject("channel"), "id")))) {
                return c;
            }
            if (serviceId != null && serviceId.equals(str(c, "service_id"))) {
                return c;
            }
        }
        return null;
    }

    synchronized JsonObject channelProduct(String channelId) {
        JsonObject channel = findChannel(channelId, null);
        if (channel == null) {
            throw notFound("channel " + channelId);
        }
        return channel;
    }

    private static long todayStart(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The channel's schedules from the start of today to the end of tomorrow: the data's programme
     * list played in turn, each channel starting at another programme. A schedule's id is its start
     * in Vietnam time and its channel, "<yyyyMMddHHmmss>_<channel id>", as the set-top box names a
     * catch-up.
     */
    private List<JsonObject> generate(JsonObject channelProduct, int channelIndex) {
        JsonArray programmes = array("programmes");
        ArrayList<JsonObject> list = new ArrayList<>();
        if (programmes.size() == 0) {
            return list;
        }
        JsonObject channel = channelProduct.getAsJsonObject("channel");
        String channelId = str(channel, "id");
        SimpleDateFormat idFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        idFormat.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT);
        long start = todayStart(System.currentTimeMillis());
        long end = start + 2 * DAY;
        int i = channelIndex;
        while (start < end) {
            JsonObject programme = programmes.get(i % programmes.size()).getAsJsonObject();
            long stop = start + programme.get("minutes").getAsLong() * 60000L;
            JsonObject s = new JsonObject();
            s.addProperty("id", idFormat.format(new Date(start)) + "_" + channelId);
            s.addProperty("pid", str(programme, "pid"));
            JsonObject ref = new JsonObject();
            ref.addProperty("id", channelId);
            s.add("channel", ref);
            s.addProperty("start", start);
            s.addProperty("end", stop);
            s.addProperty("start_time", timeFormat.format(new Date(start)));
            s.addProperty("end_time", timeFormat.format(new Date(stop)));
            s.add("title", programme.get("title"));
            s.add("rating", programme.get("rating"));
            s.add("hd", programme.get("hd"));
            list.add(s);
            start = stop;
            i++;
        }
        return list;
    }

    private List<JsonObject> allSchedules() {
        ArrayList<JsonObject> all = new ArrayList<>();
        JsonArray channels = array("channels");
        for (int i = 0; i < channels.size(); i++) {
            all.addAll(generate(channels.get(i).getAsJsonObject(), i));
        }
        return all;
    }

    synchronized JsonObject schedules(String channelId, long from, long to, int limit) {
        JsonArray channels = array("channels");
        JsonArray found = new JsonArray();
        for (int i = 0; i < channels.size(); i++) {
            JsonObject c = channels.get(i).getAsJsonObject();
            if (channelId != null && !channelId.equals(str(c.getAsJsonObject("channel"), "id"))
                    && !channelId.equals(str(c, "id"))) {
                continue;
            }
            for (JsonObject s : generate(c, i)) {
                // A range of no length (from == to) holds the schedule playing at that instant.
                if (s.get("end").getAsLong() > from && s.get("start").getAsLong() < Math.max(to, from + 1)
                        && found.size() < limit) {
                    found.add(s);
                }
            }
        }
        return listOf(found);
    }

    synchronized JsonObject onAir(long now) {
        JsonArray found = new JsonArray();
        for (JsonObject s : allSchedules()) {
            if (s.get("start").getAsLong() <= now && now < s.get("end").getAsLong()) {
                found.add(s);
            }
        }
        return listOf(found);
    }

    synchronized JsonObject schedule(String scheduleId) {
        JsonObject s = findSchedule(scheduleId);
        if (s == null) {
            throw notFound("schedule " + scheduleId);
        }
        return s;
    }

    private JsonObject findSchedule(String scheduleId) {
        for (JsonObject s : allSchedules()) {
            if (s.get("id").getAsString().equals(scheduleId)) {
                return s;
            }
        }
        return null;
    }

    // ---- categories and programs ----

    synchronized JsonObject categoryInfo(String categoryId) {
        JsonObject info = new JsonObject();
        for (JsonElement e : array("categories")) {
            if (categoryId.equals(str(e.getAsJsonObject(), "id"))) {
                info.add("category", e);
                return info;
            }
        }
        throw notFound("category " + categoryId);
    }

    synchronized JsonObject childCategories(String categoryId, int offset, int limit) {
        ArrayList<JsonObject> children = new ArrayList<>();
        for (JsonElement e : array("categories")) {
            if (categoryId.equals(str(e.getAsJsonObject(), "parent"))) {
                children.add(e.getAsJsonObject());
            }
        }
        return page(children, offset, limit);
    }

    private JsonObject findVod(String programId) {
        for (JsonElement e : array("vods")) {
            JsonObject vod = e.getAsJsonObject();
            if (programId.equals(str(vod, "id")) || programId.equals(str(vod.getAsJsonObject("program"), "id"))) {
                return vod;
            }
        }
        return null;
    }

    private static String programId(JsonObject vod) {
        return str(vod.getAsJsonObject("program"), "id");
    }

    /** The VOD as the user sees it: liked flag, like count and purchase state filled in. */
    private JsonObject out(JsonObject vod, User user) {
        JsonObject copy = vod.deepCopy();
        for (String key : new String[] {"categories", "popularity", "search_type", "content_category",
                "trailers", "photos"}) {
            copy.remove(key);
        }
        JsonObject program = copy.getAsJsonObject("program");
        String id = programId(vod);
        program.addProperty("liked", user != null && user.likes.contains(id));
        JsonObject likes = new JsonObject();
        Integer count = likeCounts.get(id);
        likes.addProperty("total", count == null ? 0 : count);
        program.add("likes", likes);
        if (user != null && copy.has("product")) {
            for (JsonElement p : copy.getAsJsonArray("product")) {
                JsonObject product = p.getAsJsonObject();
                product.addProperty("purchased", purchased(user, str(product, "id")));
            }
        }
        return copy;
    }

    private ArrayList<JsonObject> out(List<JsonObject> vods, User user) {
        ArrayList<JsonObject> list = new ArrayList<>();
        for (JsonObject vod : vods) {
            list.add(out(vod, user));
        }
        return list;
    }

    private ArrayList<JsonObject> vods() {
        ArrayList<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array("vods")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static boolean inCategory(JsonObject vod, String categoryId) {
        JsonArray categories = vod.getAsJsonArray("categories");
        return categories != null && categories.contains(new JsonPrimitive(categoryId));
    }

    private static int popularity(JsonObject vod) {
        return vod.has("popularity") ? vod.get("popularity").getAsInt() : 0;
    }

    synchronized JsonObject categoryVods(String token, String categoryId, int offset, int limit, String sort) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonObject vod : vods()) {
            if (inCategory(vod, categoryId)) {
                found.add(vod);
            }
        }
        if ("pop".equals(sort)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return popularity(b) - popularity(a);
                }
            });
        } else if ("recent".equals(sort)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return String.valueOf(str(b.getAsJsonObject("program"), "updated_time"))
                            .compareTo(String.valueOf(str(a.getAsJsonObject("program"), "updated_time")));
                }
            });
        } else if ("abc".equals(sort)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return fold(text(a.getAsJsonObject("program").get("title")))
                            .compareTo(fold(text(b.getAsJsonObject("program").get("title"))));
                }
            });
        }
        JsonObject list = page(out(found, optionalUser(token)), offset, limit);
        list.addProperty("categoryId", categoryId);
        return list;
    }

    synchronized JsonObject programs(String token, String csv) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (String id : ids(csv)) {
            JsonObject vod = findVod(id);
            if (vod != null) {
                found.add(vod);
            }
        }
        return page(out(found, optionalUser(token)), 0, Integer.MAX_VALUE);
    }

    synchronized JsonObject program(String token, String programId) {
        JsonObject vod = findVod(programId);
        if (vod == null) {
            throw notFound("program " + programId);
        }
        return out(vod, optionalUser(token));
    }

    synchronized JsonObject programList(String programId, String key) {
        JsonObject vod = findVod(programId);
        if (vod == null) {
            throw notFound("program " + programId);
        }
        JsonArray items = vod.getAsJsonArray(key);
        return listOf(items == null ? new JsonArray() : items);
    }

    synchronized void like(String token, String programId, boolean like) {
        User user = user(token);
        if (findVod(programId) == null) {
            throw notFound("program " + programId);
        }
        Integer count = likeCounts.get(programId);
        int n = count == null ? 0 : count;
        if (like && user.likes.add(programId)) {
            likeCounts.put(programId, n + 1);
        } else if (!like && user.likes.remove(programId)) {
            likeCounts.put(programId, n - 1);
        }
    }

    private static String seriesId(JsonObject vod) {
        JsonObject series = vod.getAsJsonObject("program").getAsJsonObject("series");
        return series == null ? null : str(series, "id");
    }

    private static int episode(JsonObject vod) {
        return Integer.parseInt(str(vod.getAsJsonObject("program").getAsJsonObject("series"), "episode"));
    }

    private ArrayList<JsonObject> episodesOf(String seriesId) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonObject vod : vods()) {
            if (seriesId.equals(seriesId(vod))) {
                found.add(vod);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return episode(a) - episode(b);
            }
        });
        return found;
    }

    synchronized JsonObject episodes(String token, String seriesId, int offset, int limit) {
        return page(out(episodesOf(seriesId), optionalUser(token)), offset, limit);
    }

    synchronized JsonObject nextEpisode(String token, String programId) {
        JsonObject vod = findVod(programId);
        String seriesId = vod == null ? null : seriesId(vod);
        if (seriesId == null) {
            throw notFound("series of " + programId);
        }
        for (JsonObject e : episodesOf(seriesId)) {
            if (episode(e) > episode(vod)) {
                return out(e, optionalUser(token));
            }
        }
        throw notFound("next episode of " + programId);
    }

    synchronized JsonObject lastWatched(String token, String seriesId) {
        User user = user(token);
        Watch last = null;
        for (Watch w : user.history.values()) {
            JsonObject vod = findVod(w.programId);
            if (vod != null && seriesId.equals(seriesId(vod)) && (last == null || w.time >= last.time)) {
                last = w;
            }
        }
        if (last == null) {
            throw notFound("watched episode of " + seriesId);
        }
        return findVod(last.programId).getAsJsonObject("program").getAsJsonObject("series");
    }

    synchronized JsonObject productPrograms(String token, String productId) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonObject vod : vods()) {
            if (productOf(vod, productId) != null) {
                found.add(vod);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject vod : out(found, optionalUser(token))) {
            items.add(vod);
        }
        return listOf(items);
    }

    // ---- campaigns, promotions, ads ----

    synchronized JsonObject campaignGroups(String csv) {
        JsonArray groups = new JsonArray();
        for (String id : ids(csv)) {
            for (JsonElement e : array("campaign_groups")) {
                if (id.equals(str(e.getAsJsonObject(), "id"))) {
                    groups.add(e);
                }
            }
        }
        return listOf(groups);
    }

    synchronized JsonObject campaigns() {
        JsonObject campaigns = data.getAsJsonObject("campaigns");
        return campaigns == null ? new JsonObject() : campaigns;
    }

    synchronized JsonObject promotionVods(String token) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array("promotion_vods")) {
            JsonObject vod = findVod(e.getAsString());
            if (vod != null) {
                found.add(vod);
            }
        }
        return page(out(found, optionalUser(token)), 0, Integer.MAX_VALUE);
    }

    synchronized JsonObject placements(String device) {
        JsonObject all = data.getAsJsonObject("placements");
        JsonObject mine = all == null ? null : all.getAsJsonObject(device == null ? "phone" : device);
        return mine == null ? new JsonObject() : mine;
    }

    /** The ads of the content type; a resumed play gets no pre-roll. */
    synchronized JsonObject adDecision(String requestId, boolean resume, String contentType) {
        if (requestId == null || !prepared.containsKey(requestId)) {
            throw notFound("play request " + requestId);
        }
        JsonObject ads = data.getAsJsonObject("ads");
        JsonObject ad = ads == null || !ads.has(contentType) ? new JsonObject() : ads.getAsJsonObject(contentType).deepCopy();
        JsonArray decisions = ad.getAsJsonArray("placementDecision");
        // An ad may be booked for some contents only: programs, or channels with their catch-ups.
        String content = prepared.get(requestId);
        JsonObject schedule = "CatchUp".equals(contentType) ? findSchedule(content) : null;
        if (schedule != null) {
            content = str(schedule.getAsJsonObject("channel"), "id");
        }
        if (ad.has("contents") && !ad.getAsJsonArray("contents").contains(new JsonPrimitive(content))) {
            decisions = new JsonArray();
            ad.add("placementDecision", decisions);
        }
        if (resume && decisions != null) {
            JsonArray kept = new JsonArray();
            for (JsonElement d : decisions) {
                if (!"PRE-ROLL".equals(str(d.getAsJsonObject(), "opportunityType"))) {
                    kept.add(d);
                }
            }
            ad.add("placementDecision", kept);
        }
        return ad;
    }

    /** The HLS playlist of an ad video: 5 s segments adding up to its length in seconds. */
    synchronized String adPlaylist(String name) {
        JsonObject media = data.getAsJsonObject("ad_media");
        if (media == null || !media.has(name)) {
            throw notFound("ad video " + name);
        }
        int seconds = media.get(name).getAsInt();
        StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:5\n");
        for (int at = 0; at < seconds; at += 5) {
            out.append("#EXTINF:").append(Math.min(5, seconds - at)).append(".0,\n").append(name).append('-').append(at / 5).append(".ts\n");
        }
        return out.append("#EXT-X-ENDLIST\n").toString();
    }

    // ---- playback ----

    private static JsonObject productOf(JsonObject vod, String productId) {
        JsonArray products = vod.getAsJsonArray("product");
        if (products != null && productId != null) {
            for (JsonElement p : products) {
                if (productId.equals(str(p.getAsJsonObject(), "id"))) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean free(JsonObject product) {
        JsonArray periods = product.getAsJsonArray("rental_periods");
        if (periods != null) {
            for (JsonElement r : periods) {
                if (r.getAsJsonObject().get("price").getAsDouble() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean anyFree(JsonArray products) {
        if (products == null || products.size() == 0) {
            return true;
        }
        for (JsonElement p : products) {
            if (free(p.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }

    private boolean purchased(User user, String productId) {
        long now = System.currentTimeMillis();
        for (JsonObject purchase : user.purchases) {
            if (productId != null && productId.equals(str(purchase, "productId"))
                    && purchase.get("expireDate").getAsLong() > now) {
                return true;
            }
        }
        return false;
    }

    private boolean anyPurchased(User user, JsonArray products) {
        if (user != null && products != null) {
            for (JsonElement p : products) {
                if (purchased(user, str(p.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String newRequest(String contentId) {
        String requestId = UUID.randomUUID().toString();
        prepared.put(requestId, contentId);
        return requestId;
    }

    /**
     * The HLS playlist a prepared VOD's locator streams: a master playlist of two qualities, and
     * for a quality (variant) the media playlist of 10-second segments over its runtime.
     */
    synchronized String vodPlaylist(String locator, String requestId, boolean variant) {
        if (requestId == null || !prepared.containsKey(requestId)) {
            throw new HttpError(403, "P0403", "no such play request");
        }
        if (!variant) {
            String media = "/" + locator.replace("/", "%2F") + "?VOD_RequestID=" + requestId + "&variant=";
            return "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\n" + media + "0\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\n" + media + "1\n";
        }
        for (JsonElement e : array("vods")) {
            JsonObject vod = e.getAsJsonObject();
            if (locator.equals(str(vod, "locator"))) {
                String[] hms = str(vod.getAsJsonObject("program"), "display_runtime").split(":");
                int seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
                StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
                for (int i = 0; i * 10 < seconds; i++) {
                    out.append("#EXTINF:").append(Math.min(10, seconds - i * 10)).append(".0,\nsegment").append(i).append(".ts\n");
                }
                return out.append("#EXT-X-ENDLIST\n").toString();
            }
        }
        throw notFound("stream " + locator);
    }

    /** contentType 0: a VOD (id = program, auth = product); 1: a catch-up (id = schedule). */
    synchronized JsonObject prepareVod(String token, int contentType, String id, String auth, boolean castShape) {
        User user = optionalUser(token);
        int offset = 0;
        if (contentType == 0) {
            JsonObject vod = id == null ? null : findVod(id);
            if (vod == null) {
                throw notFound("program " + id);
            }
            JsonObject product = productOf(vod, auth);
            if (product == null) {
                throw new HttpError(400, "P0400", "the product is not one of the program's");
            }
            if (!free(product) && (user == null || !purchased(user, auth))) {
                throw new HttpError(403, "P0403", "not purchased");
            }
            Watch watch = user == null ? null : user.history.get(programId(vod));
            offset = watch == null ? 0 : watch.offset;
        } else {
            JsonObject schedule = id == null ? null : findSchedule(id);
            if (schedule == null || schedule.get("end").getAsLong() > System.currentTimeMillis()) {
                throw notFound("catch-up " + id);
            }
            JsonObject channel = findChannel(str(schedule.getAsJsonObject("channel"), "id"), null);
            if (channel.get("catchUpDuration").getAsInt() <= 0) {
                throw new HttpError(403, "P0404", "the channel has no catch-up");
            }
            if (!anyFree(channel.getAsJsonArray("product")) && !anyPurchased(user, channel.getAsJsonArray("product"))) {
                throw new HttpError(403, "P0403", "not purchased");
            }
        }
        String requestId = newRequest(id);
        JsonArray addresses = new JsonArray();
        addresses.add("{hostport}");
        JsonObject answer = new JsonObject();
        if (castShape) {
            answer.add("glbAddress", addresses);
            answer.addProperty("requestId", requestId);
            return answer;
        }
        JsonObject gsdm = new JsonObject();
        gsdm.add("glb_addresses", addresses);
        gsdm.addProperty("vod_request_id", requestId);
        JsonObject checkpoint = new JsonObject();
        checkpoint.addProperty("time_offset", offset);
        answer.add("gsdm", gsdm);
        answer.add("checkpoint", checkpoint);
        return answer;
    }

    /**
     * The HLS playlist of a prepared stream: a live channel's sliding window of 6 s segments (no
     * end), or a catch-up's or VOD's whole length; null when the request id was never prepared.
     */
    synchronized String playlist(String requestId) {
        String contentId = requestId == null ? null : prepared.get(requestId);
        if (contentId == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n");
        JsonObject schedule = findChannel(contentId, null) == null ? findSchedule(contentId) : null;
        JsonObject vod = findChannel(contentId, null) == null && schedule == null ? findVod(contentId) : null;
        if (schedule == null && vod == null) {
            long sequence = System.currentTimeMillis() / 6000;
            out.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            for (long i = sequence; i < sequence + 3; i++) {
                out.append("#EXTINF:6.0,\n").append(requestId).append('_').append(i).append(".ts\n");
            }
            return out.toString();
        }
        long length = schedule != null ? schedule.get("end").getAsLong() - schedule.get("start").getAsLong()
                : runtimeMs(str(vod.getAsJsonObject("program"), "display_runtime"));
        out.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long at = 0, i = 0; at < length; at += 6000, i++) {
            out.append("#EXTINF:").append(Math.min(6000, length - at) / 1000.0).append(",\n")
                    .append(requestId).append('_').append(i).append(".ts\n");
        }
        return out.append("#EXT-X-ENDLIST\n").toString();
    }

    synchronized JsonObject prepareLive(String token, String channelId, String serviceId) {
        JsonObject channel = findChannel(channelId, serviceId);
        if (channel == null) {
            throw notFound("channel " + channelId);
        }
        JsonArray products = channel.getAsJsonArray("product");
        if (!anyFree(products) && !anyPurchased(optionalUser(token), products)) {
            throw new HttpError(403, "P0403", "not purchased");
        }
        JsonArray addresses = new JsonArray();
        addresses.add("{hostport}");
        JsonObject answer = new JsonObject();
        answer.add("glbAddress", addresses);
        answer.addProperty("requestId", newRequest(str(channel, "id")));
        return answer;
    }

    // ---- search ----

    private static boolean matches(String title, String q) {
        return fold(title).contains(fold(q));
    }

    synchronized JsonObject search(String token, String q, String target, String inputRoute, int offset, int limit) {
        if (q == null || q.trim().isEmpty()) {
            throw new HttpError(400, "S0400", "empty keyword");
        }
        User user = optionalUser(token);
        List<String> targets = ids(target);
        if (targets.isEmpty()) {
            targets = java.util.Arrays.asList("movie", "tvshow", "vgroup", "channel", "schedule", "catchup");
        }
        JsonObject results = new JsonObject();
        int total = 0;
        long now = System.currentTimeMillis();
        for (String branch : targets) {
            ArrayList<JsonObject> hits = new ArrayList<>();
            if ("channel".equals(branch)) {
                for (JsonElement e : array("channels")) {
                    JsonObject c = e.getAsJsonObject();
                    if (matches(text(c.getAsJsonObject("channel").get("name")), q)) {
                        hits.add(c);
                    }
                }
            } else if ("schedule".equals(branch) || "catchup".equals(branch)) {
                boolean past = "catchup".equals(branch);
                for (JsonObject s : allSchedules()) {
                    boolean ended = s.get("end").getAsLong() <= now;
                    if (past == ended && (!past || s.get("start").getAsLong() < now)
                            && (past || s.get("start").getAsLong() > now) && matches(text(s.get("title")), q)) {
                        if (past && findChannel(str(s.getAsJsonObject("channel"), "id"), null)
                                .get("catchUpDuration").getAsInt() <= 0) {
                            continue;
                        }
                        hits.add(s);
                    }
                }
            } else {
                for (JsonObject vod : vods()) {
                    if (branch.equals(str(vod, "search_type"))
                            && matches(text(vod.getAsJsonObject("program").get("title")), q)) {
                        hits.add(out(vod, user));
                    }
                }
            }
            total += hits.size();
            results.add(branch, page(hits, offset, limit));
        }
        String keyword = q.trim();
        Integer count = keywordCounts.get(keyword);
        keywordCounts.put(keyword, count == null ? 1 : count + 1);
        if (user != null) {
            user.searches.remove(keyword);
            user.searches.add(0, keyword);
        }
        JsonObject params = new JsonObject();
        params.addProperty("q", q);
        params.addProperty("input_route", inputRoute);
        JsonObject hitsTotal = new JsonObject();
        hitsTotal.addProperty("total", total);
        JsonObject answer = new JsonObject();
        answer.add("params", params);
        answer.add("hits", hitsTotal);
        answer.add("results", results);
        return answer;
    }

    synchronized JsonObject complete(String prefix) {
        LinkedHashSet<String> titles = new LinkedHashSet<>();
        String p = fold(prefix == null ? "" : prefix.trim());
        for (JsonObject vod : vods()) {
            String title = text(vod.getAsJsonObject("program").get("title"));
            if (!p.isEmpty() && (fold(title).startsWith(p) || fold(title).contains(" " + p))) {
                titles.add(title);
            }
        }
        for (JsonElement e : array("channels")) {
            String name = text(e.getAsJsonObject().getAsJsonObject("channel").get("name"));
            if (!p.isEmpty() && fold(name).startsWith(p)) {
                titles.add(name);
            }
        }
        JsonArray items = new JsonArray();
        for (String title : titles) {
            JsonObject o = new JsonObject();
            o.addProperty("suggestion", title);
            items.add(o);
        }
        return listOf(items);
    }

    synchronized JsonObject popularKeywords() {
        ArrayList<Map.Entry<String, Integer>> entries = new ArrayList<>(keywordCounts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        JsonArray items = new JsonArray();
        for (int i = 0; i < entries.size() && i < 10; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("query", entries.get(i).getKey());
            items.add(o);
        }
        return listOf(items);
    }

    synchronized JsonObject recommendedKeywords() {
        JsonArray items = new JsonArray();
        for (JsonElement e : array("recommended_keywords")) {
            JsonObject o = new JsonObject();
            o.add("query", e);
            items.add(o);
        }
        return listOf(items);
    }

    synchronized JsonObject searchHistory(String token) {
        JsonArray items = new JsonArray();
        for (String keyword : user(token).searches) {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", keyword);
            items.add(o);
        }
        return listOf(items);
    }

    synchronized void clearSearchHistory(String token) {
        user(token).searches.clear();
    }

    // ---- recommendations ----

    private static JsonObject param(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private static int scenarioNumber(String scenarioId) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)_").matcher(scenarioId);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Channel scenarios list the channels; VOD scenarios the most popular VODs of the category
     * (all when none). "Because you watched" scenarios (BYW) leave out what the user watched and
     * name the last watched program as TOP_VOD.
     */
    synchronized JsonObject trending(String token, String category, String scenarioId) {
        if (scenarioId == null) {
            throw new HttpError(400, "S0400", "no scenario");
        }
        User user = optionalUser(token);
        JsonArray items = new JsonArray();
        int number = scenarioNumber(scenarioId);
        if (scenarioId.contains("Channel")) {
            for (JsonElement e : array("channels")) {
                JsonObject c = e.getAsJsonObject();
                String id = str(c.getAsJsonObject("channel"), "id");
                items.add(item(number, text(c.getAsJsonObject("channel").get("name")), scenarioId, id, null));
            }
        } else {
            String topVod = null;
            boolean byw = scenarioId.contains("BYW");
            if (byw && user != null) {
                long latest = -1;
                for (Watch w : user.history.values()) {
                    if (w.time > latest) {
                        latest = w.time;
                        topVod = w.programId;
                    }
                }
            }
            ArrayList<JsonObject> found = new ArrayList<>();
            for (JsonObject vod : vods()) {
                if ((category == null || inCategory(vod, category))
                        && !(byw && user != null && user.history.containsKey(programId(vod)))) {
                    found.add(vod);
                }
            }
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return popularity(b) - popularity(a);
                }
            });
            for (JsonObject vod : found) {
                items.add(item(number, text(vod.getAsJsonObject("program").get("title")), scenarioId, programId(vod),
                        topVod));
            }
        }
        JsonObject itemList = new JsonObject();
        itemList.add("items", items);
        JsonObject dp = new JsonObject();
        dp.add("itemList", itemList);
        JsonObject answer = new JsonObject();
        answer.add("dp", dp);
        return answer;
    }

    private static JsonObject item(int scenario, String title, String scenarioId, String value, String topVod) {
        JsonObject item = new JsonObject();
        item.addProperty("scenarioId", scenario);
        item.addProperty("title", title);
        item.addProperty("clickUrl", "{base}api1/track/recommend?scenario=" + scenarioId + "&item=" + value);
        item.add("properties", new JsonArray());
        JsonObject basis = new JsonObject();
        basis.addProperty("ITEM_VALUE", value);
        JsonArray list = new JsonArray();
        list.add(param("ITEM_VALUE", value));
        if (topVod != null) {
            list.add(param("TOP_VOD", topVod));
        }
        basis.add("basisList", list);
        item.add("basisInfo", basis);
        return item;
    }

    /** VODs sharing a genre with the program, most popular first. */
    synchronized JsonObject related(String token, String programId) {
        JsonObject vod = findVod(programId);
        if (vod == null) {
            throw notFound("program " + programId);
        }
        JsonArray genres = vod.getAsJsonObject("program").getAsJsonArray("genres");
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonObject other : vods()) {
            JsonArray otherGenres = other.getAsJsonObject("program").getAsJsonArray("genres");
            if (other == vod || genres == null || otherGenres == null) {
                continue;
            }
            for (JsonElement g : genres) {
                if (otherGenres.contains(g)) {
                    found.add(other);
                    break;
                }
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return popularity(b) - popularity(a);
            }
        });
        return page(out(found, optionalUser(token)), 0, 20);
    }

    synchronized JsonObject recommendMenu(String token) {
        ArrayList<JsonObject> found = vods();
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return popularity(b) - popularity(a);
            }
        });
        return page(out(found, optionalUser(token)), 0, 20);
    }

    // ---- user data ----

    synchronized JsonObject myChannels(String token, int offset, int limit) {
        ArrayList<JsonObject> list = new ArrayList<>();
        for (String id : user(token).channels) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            list.add(o);
        }
        return page(list, offset, limit);
    }

    synchronized void addMyChannel(String token, String channelId) {
        User user = user(token);
        if (channelId == null || findChannel(channelId, null) == null) {
            throw notFound("channel " + channelId);
        }
        int limit = data.has("favourite_channel_limit") ? data.get("favourite_channel_limit").getAsInt() : 30;
        if (!user.channels.contains(channelId) && user.channels.size() >= limit) {
            throw new HttpError(400, "U0130", "too many favourite channels");
        }
        user.channels.add(channelId);
    }

    synchronized void deleteMyChannels(String token, String csv) {
        user(token).channels.removeAll(ids(csv));
    }

    synchronized JsonObject myContents(String token, int offset, int limit, String category, String sort) {
        User user = user(token);
        ArrayList<Map.Entry<String, Long>> entries = new ArrayList<>(user.contents.entrySet());
        final boolean oldest = "oldest".equals(sort);
        Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return oldest ? Long.compare(a.getValue(), b.getValue()) : Long.compare(b.getValue(), a.getValue());
            }
        });
        ArrayList<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            JsonObject vod = findVod(entry.getKey());
            String kind = vod == null ? null : str(vod, "content_category");
            if (vod != null && (category == null || category.equals(kind == null ? "OTHERS" : kind))) {
                found.add(vod);
            }
        }
        return page(out(found, user), offset, limit);
    }

    synchronized void addMyContent(String token, String programId) {
        User user = user(token);
        if (programId == null || findVod(programId) == null) {
            throw notFound("program " + programId);
        }
        if (!user.contents.containsKey(programId)) {
            user.contents.put(programId, System.currentTimeMillis() + sequence++);
        }
    }

    synchronized void deleteMyContents(String token, String csv) {
        User user = user(token);
        for (String id : ids(csv)) {
            user.contents.remove(id);
        }
    }

    private ArrayList<Watch> historyByTime(User user) {
        ArrayList<Watch> list = new ArrayList<>(user.history.values());
        Collections.sort(list, new Comparator<Watch>() {
            @Override
            public int compare(Watch a, Watch b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    private JsonObject watched(Watch w, User user) {
        JsonObject vod = out(findVod(w.programId), user);
        vod.addProperty("timeOffset", w.offset);
        vod.addProperty("watchedId", w.watchedId);
        return vod;
    }

    synchronized JsonObject resumes(String token, int offset, int limit) {
        User user = user(token);
        ArrayList<JsonObject> found = new ArrayList<>();
        for (Watch w : historyByTime(user)) {
            if (w.offset > 0) {
                found.add(watched(w, user));
            }
        }
        return page(found, offset, limit);
    }

    synchronized JsonObject recentlyWatched(String token, int offset, int limit) {
        User user = user(token);
        ArrayList<JsonObject> found = new ArrayList<>();
        for (Watch w : historyByTime(user)) {
            found.add(watched(w, user));
        }
        return page(found, offset, limit);
    }

    /** Records a resume point; one within 10 s of the end (display_runtime) is cleared instead. */
    synchronized void putResume(String token, String programId, int offsetMs) {
        User user = user(token);
        JsonObject vod = findVod(programId);
        if (vod == null) {
            throw notFound("program " + programId);
        }
        String id = programId(vod);
        Watch w = user.history.get(id);
        if (w == null) {
            w = new Watch();
            w.programId = id;
            w.watchedId = newId("w");
            user.history.put(id, w);
        }
        long runtime = runtimeMs(str(vod.getAsJsonObject("program"), "display_runtime"));
        w.offset = runtime > 0 && offsetMs >= runtime - END_MARGIN ? 0 : Math.max(0, offsetMs);
        w.time = System.currentTimeMillis() + sequence++;
    }

    private static long runtimeMs(String runtime) {
        if (runtime == null || runtime.isEmpty()) {
            return 0;
        }
        String[] parts = runtime.split(":");
        if (parts.length == 1) {
            return Long.parseLong(parts[0].trim()) * 60000L;
        }
        long seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000L;
    }

    synchronized void deleteResume(String token, String programId) {
        Watch w = user(token).history.get(programId);
        if (w != null) {
            w.offset = 0;
        }
    }

    synchronized void deleteWatched(String token, String watchedId) {
        User user = user(token);
        for (Watch w : new ArrayList<>(user.history.values())) {
            if (w.watchedId.equals(watchedId)) {
                user.history.remove(w.programId);
                return;
            }
        }
        throw notFound("watched entry " + watchedId);
    }

    private JsonObject findStb(String udid) {
        for (JsonElement e : array("stbs")) {
            if (udid != null && udid.equals(str(e.getAsJsonObject(), "udid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized JsonObject stbInfo(String token, String udid) {
        Session session = session(token);
        if (session == null) {
            throw new HttpError(401, "F0101", "sign-in required");
        }
        if (udid == null || !session.user.id().equals(pairedBoxes.get(udid))) {
            throw new HttpError(403, "P0003", "the set-top box is not paired with this user");
        }
        JsonObject device = new JsonObject();
        device.addProperty("ip", str(findStb(udid), "ip"));
        JsonObject user = new JsonObject();
        user.add("device", device);
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        return answer;
    }

    synchronized JsonArray reservations(String token) {
        JsonArray items = new JsonArray();
        for (JsonObject r : user(token).reservations) {
            items.add(r);
        }
        return items;
    }

    synchronized void addReservations(String token, JsonElement body) {
        User user = user(token);
        if (body == null || !body.isJsonArray()) {
            throw new HttpError(400, "S0400", "no reservations");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            String scheduleId = str(r, "scheduleId");
            for (JsonObject old : new ArrayList<>(user.reservations)) {
                if (scheduleId != null && scheduleId.equals(str(old, "scheduleId"))) {
                    user.reservations.remove(old);
                }
            }
            user.reservations.add(r);
        }
    }

    synchronized void deleteReservations(String token, String csv) {
        User user = user(token);
        List<String> remove = ids(csv);
        for (JsonObject r : new ArrayList<>(user.reservations)) {
            if (remove.contains(str(r, "scheduleId"))) {
                user.reservations.remove(r);
            }
        }
    }

    // ---- accounts ----

    private JsonObject signIn(User user, String device) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user, null));
        if (device != null) {
            user.devices.add(device);
            lastUserOfDevice.put(device, user.id());
        }
        JsonObject info = user.data.deepCopy();
        info.addProperty("payment_option", user.paymentOption);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.add("user", info);
        return answer;
    }

    synchronized JsonObject login(String userId, String password, String device) {
        User user = userId == null ? null : users.get(userId);
        if (user == null) {
            throw new HttpError(404, "F0101", "no such user");
        }
        if (!user.password.equals(password)) {
            throw new HttpError(401, "F0102", "wrong password");
        }
        return signIn(user, device);
    }

    synchronized JsonObject autoLogin(String device) {
        String userId = device == null ? null : lastUserOfDevice.get(device);
        if (userId == null) {
            throw new HttpError(401, "F0103", "this device has no user to sign in again");
        }
        return signIn(users.get(userId), device);
    }

    synchronized void logout(String token) {
        user(token);
        sessions.remove(token);
    }

    synchronized JsonObject account(String token) {
        Session session = session(token);
        if (session == null) {
            throw new HttpError(401, "F0101", "sign-in required");
        }
        User user = session.user;
        JsonObject json = null;
        for (JsonElement e : array("users")) {
            if (user.id().equals(str(e.getAsJsonObject(), "id"))) {
                json = e.getAsJsonObject();
            }
        }
        int limit = json != null && json.has("device_limit") ? json.get("device_limit").getAsInt() : Integer.MAX_VALUE;
        if (user.devices.size() > limit) {
            throw new HttpError(403, "U0124", "too many devices on this account");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", user.id());
        String udid = null;
        for (Map.Entry<String, String> paired : pairedBoxes.entrySet()) {
            if (paired.getValue().equals(user.id())) {
                udid = paired.getKey();
            }
        }
        if (udid != null) {
            JsonObject pairing = new JsonObject();
            pairing.addProperty("stbName", str(findStb(udid), "name"));
            pairing.addProperty("stbUdid", udid);
            answer.add("pairing", pairing);
        }
        return answer;
    }

    /** Pairs with the box showing the code; a box paired with another user cannot be taken. */
    synchronized JsonObject pair(String token, String otp) {
        User user = user(token);
        JsonObject box = null;
        for (JsonElement e : array("stbs")) {
            if (otp != null && otp.equals(str(e.getAsJsonObject(), "code"))) {
                box = e.getAsJsonObject();
            }
        }
        if (box == null) {
            throw new HttpError(400, "P0001", "wrong pairing code");
        }
        String udid = str(box, "udid");
        String owner = pairedBoxes.get(udid);
        if (owner != null && !owner.equals(user.id())) {
            throw new HttpError(403, "P0002", "the set-top box is paired with another user");
        }
        pairedBoxes.put(udid, user.id());
        String pairingToken = UUID.randomUUID().toString();
        sessions.put(pairingToken, new Session(user, udid));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", pairingToken);
        answer.addProperty("stbName", str(box, "name"));
        answer.addProperty("stbUdid", udid);
        return answer;
    }

    /** Ends the user's pairing; 401 when there is none any more. */
    synchronized void unpair(String token) {
        User user = user(token);
        String udid = null;
        for (Map.Entry<String, String> paired : pairedBoxes.entrySet()) {
            if (paired.getValue().equals(user.id())) {
                udid = paired.getKey();
            }
        }
        if (udid == null) {
            throw new HttpError(401, "P0004", "not paired");
        }
        pairedBoxes.remove(udid);
        for (Map.Entry<String, Session> s : new ArrayList<>(sessions.entrySet())) {
            if (udid.equals(s.getValue().stbUdid)) {
                sessions.remove(s.getKey());
            }
        }
    }

    synchronized void changePassword(String token, String oldPassword, String newPassword) {
        User user = user(token);
        if (!user.password.equals(oldPassword)) {
            throw new HttpError(401, "F0102", "wrong password");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new HttpError(400, "F0104", "the new password is too short");
        }
        user.password = newPassword;
    }

    synchronized void changePaymentOption(String token, String method) {
        if (method == null || method.isEmpty()) {
            throw new HttpError(400, "S0400", "no payment method");
        }
        user(token).paymentOption = method;
    }

    // ---- purchases ----

    private JsonObject findProduct(String productId) {
        for (JsonElement e : array("products")) {
            if (productId.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        for (JsonObject vod : vods()) {
            JsonObject product = productOf(vod, productId);
            if (product != null) {
                return product;
            }
        }
        for (JsonElement e : array("channels")) {
            JsonArray products = e.getAsJsonObject().getAsJsonArray("product");
            if (products != null) {
                for (JsonElement p : products) {
                    if (productId.equals(str(p.getAsJsonObject(), "id"))) {
                        return p.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Test only: the user bought the product for its first rental period. */
    synchronized void setPaid(String userId, String productId) {
        User user = users.get(userId);
        JsonObject product = findProduct(productId);
        if (user == null || product == null) {
            throw new IllegalArgumentException("no user " + userId + " or product " + productId);
        }
        JsonObject period = product.getAsJsonArray("rental_periods").get(0).getAsJsonObject();
        long seconds = periodSeconds(period.get("period").getAsInt(), str(period, "unit"));
        long now = System.currentTimeMillis();
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", newId("p"));
        purchase.addProperty("productId", productId);
        purchase.add("productName", product.get("name"));
        purchase.add("productType", product.get("type"));
        purchase.add("product", product);
        boolean single = "single".equals(str(product, "type"));
        purchase.addProperty("cClass", single ? 0 : 1);
        // "F": the purchase renews itself at its end (a subscription); "T": it does not.
        purchase.addProperty("changeStatus", single ? "T" : "F");
        purchase.addProperty("purchasedDate", now);
        purchase.addProperty("expireDate", now + seconds * 1000L);
        purchase.addProperty("nextRenewalDate", single ? 0 : now + seconds * 1000L);
        purchase.add("paymentValue", period.get("price"));
        purchase.addProperty("rentalPeriod", seconds);
        purchase.addProperty("source", "app");
        purchase.addProperty("cancelable", !single);
        user.purchases.add(purchase);
    }

    private static long periodSeconds(int period, String unit) {
        if ("hour".equals(unit)) {
            return period * 3600L;
        }
        if ("day".equals(unit)) {
            return period * DAY / 1000;
        }
        if ("year".equals(unit)) {
            return period * 365 * DAY / 1000;
        }
        return period * MONTH / 1000;
    }

    synchronized JsonObject purchases(String token, int offset, int limit, boolean single) {
        User user = user(token);
        ArrayList<JsonObject> found = new ArrayList<>();
        double amount = 0;
        for (JsonObject purchase : user.purchases) {
            if (single == "single".equals(str(purchase, "productType"))) {
                found.add(purchase);
                amount += purchase.get("paymentValue").getAsDouble();
            }
        }
        JsonObject answer = page(found, offset, limit);
        JsonObject summary = new JsonObject();
        summary.addProperty("count", found.size());
        summary.addProperty("amount", amount);
        answer.add("summary", summary);
        ArrayList<JsonObject> programs = new ArrayList<>();
        for (JsonObject vod : vods()) {
            for (JsonObject purchase : found) {
                if (productOf(vod, str(purchase, "productId")) != null) {
                    programs.add(vod);
                    break;
                }
            }
        }
        answer.add("programList", page(out(programs, user), 0, Integer.MAX_VALUE));
        return answer;
    }

    private JsonArray productsOf(JsonArray ids, User user) {
        JsonArray products = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject product = findProduct(id.getAsString());
            if (product != null) {
                JsonObject copy = product.deepCopy();
                copy.addProperty("purchased", user != null && purchased(user, id.getAsString()));
                products.add(copy);
            }
        }
        return products;
    }

    synchronized JsonObject basicPackages(String token) {
        JsonObject packages = data.getAsJsonObject("packages");
        return listOf(productsOf(packages.getAsJsonArray("basic"), optionalUser(token)));
    }

    synchronized JsonObject additionalPackages(String token) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("packages").getAsJsonArray("additional")) {
            JsonObject group = new JsonObject();
            group.add("id", e.getAsJsonObject().get("id"));
            group.add("product", productsOf(e.getAsJsonObject().getAsJsonArray("product"), optionalUser(token)));
            groups.add(group);
        }
        return listOf(groups);
    }

    synchronized void changeRenewal(String token, String purchaseId, String changeStatus) {
        for (JsonObject purchase : user(token).purchases) {
            if (purchase.get("id").getAsString().equals(purchaseId)) {
                // The app sends the purchase's present status and the renewal turns over: "F"
                // (renewing) stops, any other resumes.
                boolean stop = "F".equals(changeStatus);
                purchase.addProperty("changeStatus", stop ? "T" : "F");
                // A stopped subscription counts as cancelled: it runs to its end, then lapses.
                if (stop) {
                    purchase.addProperty("canceledDate", String.valueOf(System.currentTimeMillis()));
                } else {
                    purchase.remove("canceledDate");
                }
                purchase.addProperty("nextRenewalDate", stop ? 0 : purchase.get("expireDate").getAsLong());
                return;
            }
        }
        throw notFound("purchase " + purchaseId);
    }

    /** Billing stand-in: a purchase never completes. */
    synchronized void upsell(String token, String productId) {
        user(token);
        if (productId == null || findProduct(productId) == null) {
            throw notFound("product " + productId);
        }
        throw new HttpError(402, "P0402", "the payment was not completed");
    }

    // ---- wallet ----

    private static JsonObject wallet(long topup, long bonus) {
        JsonObject w = new JsonObject();
        w.addProperty("topup", topup);
        w.addProperty("bonus", bonus);
        return w;
    }

    synchronized JsonObject balance(String token) {
        User user = user(token);
        return wallet(user.topup, user.bonus);
    }

    synchronized JsonObject topupMethods(String token) {
        user(token);
        JsonObject answer = new JsonObject();
        answer.add("methods", array("topup_methods"));
        return answer;
    }

    synchronized JsonObject topupHistory(String token, long from, long to, int pageNo, int rowCount) {
        User user = user(token);
        ArrayList<JsonObject> found = new ArrayList<>();
        for (int i = user.topups.size() - 1; i >= 0; i--) {
            JsonObject t = user.topups.get(i);
            long time = t.get("createdTime").getAsLong();
            if (time >= from && time <= to) {
                found.add(t);
            }
        }
        JsonObject answer = page(found, (Math.max(1, pageNo) - 1) * rowCount, rowCount);
        answer.add("wallet", wallet(user.topup, user.bonus));
        return answer;
    }

    synchronized void sendOtp(String token, String phone) {
        user(token);
        if (phone == null || !phone.matches("\\+?\\d{9,12}")) {
            throw new HttpError(400, "W0001", "bad phone number");
        }
        otps.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        // The text message the phone receives; the start console shows it to its user.
        System.out.println("(SMS to " + phone + ": your top-up code is " + otps.get(phone) + ")");
    }

    synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    private JsonObject credit(User user, String source, long amount, long bonus) {
        user.topup += amount;
        user.bonus += bonus;
        JsonObject entry = new JsonObject();
        JsonObject src = new JsonObject();
        src.addProperty("display_name", source);
        entry.add("source", src);
        entry.addProperty("request_from", "app");
        entry.add("wallet", wallet(amount, bonus));
        entry.addProperty("createdTime", System.currentTimeMillis());
        user.topups.add(entry);
        JsonObject result = new JsonObject();
        result.addProperty("transactionId", newId("t"));
        result.addProperty("amount", amount);
        result.addProperty("bonus", bonus);
        return result;
    }

    synchronized JsonObject topupByPhone(String token, String phone, int quantity, int amount, int total, String otp) {
        User user = user(token);
        String expected = phone == null ? null : otps.get(phone);
        if (expected == null || !expected.equals(otp)) {
            throw new HttpError(400, "W0002", "wrong one-time password");
        }
        if (quantity <= 0 || amount <= 0 || total != quantity * amount) {
            throw new HttpError(400, "W0003", "the total does not match");
        }
        otps.remove(phone);
        return credit(user, "Mobile " + phone, total, 0);
    }

    synchronized JsonObject topupByScratchCard(String token, String serial, String pin) {
        User user = user(token);
        for (JsonElement e : array("scratch_cards")) {
            JsonObject card = e.getAsJsonObject();
            if (String.valueOf(serial).equals(str(card, "serial")) && String.valueOf(pin).equals(str(card, "pin"))) {
                if (!usedCards.add(serial)) {
                    throw new HttpError(400, "W0005", "the card was used already");
                }
                return credit(user, "Scratch card", card.get("amount").getAsLong(), card.get("bonus").getAsLong());
            }
        }
        throw new HttpError(400, "W0004", "wrong serial or PIN");
    }
}
