// Stands in for the app's server (not available): an in-memory HTTP server on the JDK's HttpServer
// that answers every call of app.user.ApiClient. Its users, coins, costs and offers are its own. It serves
// uploaded media (seeded media from the placeholder files it ships) and tells each user's realtime channel
// what changed for them. Tests and tries act as the store, the moderator and the operator through its
// public calls (registerPurchase, decideVerification, ban, setMaintenance, sendMessage). Its inbox routes
// keep the users' conversations for the inbox library.
package server;

import app.helpers.TokenUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** The same key as R.string.tw_action_token_salt. */
    public static final String SALT = "local-stub-salt";
    private static final int START_CREDITS = 100, REMIND_COST = 10, CHARM_COST = 20, REWIND_COST = 5,
            UNLOCK_FAN_COST = 15, INVITE_REWARD = 20, PAGE = 10;
    private static final String TOKENS_VERSION = "1";
    private static final String[] EDITABLE = {"username", "display_name", "email", "bio", "birthday",
            "language_code", "locale", "device_id", "visible", "country_code", "looking_for_anywhere",
            "looking_for_countries", "looking_for_min_age", "looking_for_max_age", "distance", "user_setting", "city", "latitude", "longitude"};
    private static final Gson GSON = new Gson();
    private static final JsonArray CREDIT_PRODUCTS = arr(
            obj("enabled", true, "product_id", "coins_100", "price", "$0.99", "amount", 100, "bonus", 0),
            obj("enabled", true, "product_id", "coins_500", "price", "$3.99", "amount", 500, "bonus", 50),
            obj("enabled", true, "product_id", "coins_1200", "price", "$7.99", "amount", 1200, "bonus", 200));
    /** The Power Account subscriptions, each for its months. */
    private static final JsonArray POWER_PRODUCTS = arr(obj("enabled", true, "product_id", "power_1m", "price", "$9.99", "months", 1),
            obj("enabled", true, "product_id", "power_3m", "price", "$19.99", "months", 3),
            obj("enabled", true, "product_id", "power_12m", "price", "$49.99", "months", 12));

    /** Reports as received, and the actions whose Action-Token the server verified. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    public final List<String> signedActions = new CopyOnWriteArrayList<>();
    /** Password reset tokens as the reset mail would carry them -> the user's id. */
    public final Map<String, Integer> resetTokens = new HashMap<>();
    /** Seeded users log in as name@example.com with this password. */
    public static final String SEED_PASSWORD = "secret123";
    private static final Set<String> GDPR_COUNTRIES = Set.of("AT", "BE", "DE", "DK", "ES", "FI", "FR", "IE", "IT", "NL", "PL", "PT", "SE");

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** "kind:from:to" (like, hi, charm, block, unlock, report, invite) -> when, on the server's clock. */
    private final Map<String, Long> edges = new HashMap<>();
    private final Map<Integer, Long> lastLogin = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    /** Purchase tokens (or order ids) already credited. */
    private final Set<String> purchases = new HashSet<>();
    /** Subscription purchase tokens already granted. */
    private final Set<String> grantedSubscriptions = new HashSet<>();
    /** Purchase tokens the store completed (a test's own call), with their product ids. */
    private final Map<String, String> paid = new HashMap<>();
    /** Stored files by "kind/id": uploads, and the placeholders of seeded media. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Each user's one discount offer: when it ends. */
    private final Map<Integer, Instant> offerEnds = new HashMap<>();
    /** Users whose offer's reward event no channel of theirs has heard yet. */
    private final Set<Integer> unsentRewards = new HashSet<>();
    private final Set<Integer> banned = new HashSet<>();
    /** Inbox conversations (id = place + 1): "users" (two user ids), "messages", "read" (user id -> messages seen),
     * "gone" (who left or reported it), "updated" (the server's clock at the last message). */
    private final List<JsonObject> conversations = new ArrayList<>();
    private Instant maintenanceStart, maintenanceEnd;
    private final JsonArray labels = new JsonArray();
    private final JsonArray places = JsonParser.parseReader(new InputStreamReader(
            StubServer.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    private final JsonArray actionTokens = arr(
            obj("action", "like", "path", "users/\\d+/like", "encrypted_fields", arr("device_id")),
            obj("action", "charm", "path", "users/\\d+/charm", "encrypted_fields", arr("device_id", "charm_option")));
    private HttpServer http;
    private final RealtimeServer realtime = new RealtimeServer();
    private int nextId = 1, nextMediaId = 1, nextMessageId = 1;
    private long clock;

    /** Starts on a free loopback port with a few users and their media; returns the base URL. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        for (String name : new String[]{"Travel", "Music", "Food", "Sports"}) label(name);
        String[][] seeds = {{"Anna", "female", "27", "1.29,103.85"}, {"Mia", "female", "24", "1.35,103.94"}, {"Zoe", "female", "31", "1.44,103.79"},
                {"Leo", "male", "30", "1.30,103.83"}, {"Sam", "male", "29", "1.37,103.75"}};
        byte[] image = placeholder("placeholder.jpg"), video = placeholder("placeholder.mp4");
        for (String[] seed : seeds) {
            JsonObject u = newUser(seed[0], seed[1], Integer.parseInt(seed[2]));
            u.addProperty("email", seed[0].toLowerCase(Locale.ROOT) + "@example.com");
            u.addProperty("country_code", "SG");
            u.addProperty("language_code", "en");
            u.addProperty("latitude", Double.parseDouble(seed[3].split(",")[0]));
            u.addProperty("longitude", Double.parseDouble(seed[3].split(",")[1]));
            u.addProperty("created_at", "2024-01-01T00:00:00+0000");
            passwords.put(id(u), SEED_PASSWORD);
            files.put("photos/" + num(addMedia(u, "photos", "approved"), "id"), image);
            files.put("photos/" + num(addMedia(u, "photos", "approved"), "id"), image);
            files.put("videos/" + num(addMedia(u, "videos", "approved"), "id"), video);
        }
        http.createContext("/", this::handle);
        http.start();
        realtime.onSubscribe = this::subscribed;
        try {
            realtime.startAndWait();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The realtime server's URL, for AppConfig.realtimeUrl. */
    public String realtimeUrl() {
        return "ws://127.0.0.1:" + realtime.getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            realtime.stop();
        } catch (InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new StubServer().start());
    }

    /** The store's part: the purchase of the product with this token completed. Only such a token is credited. */
    public synchronized void registerPurchase(String productId, String token) {
        paid.put(token, productId);
    }

    /** The moderator's decision on the user's uploaded verification photo; the user's channel is told. */
    public synchronized void decideVerification(int userId, boolean approved) {
        JsonObject u = users.get(userId), result = verification(u);
        if (!files.containsKey("verifications/" + userId)) throw new IllegalStateException("No verification photo was uploaded.");
        result.addProperty("status", approved ? "approved" : "rejected");
        u.getAsJsonObject("settings").addProperty("verified", approved);
        sendEvent(userId, "verification_result", obj("verification_result", result,
                "message", approved ? "Your photo is verified." : "Your verification photo was not accepted."));
    }

    /** Bans the user: their requests get the ban error from now on, and their channel is told. */
    public synchronized void ban(int userId) {
        banned.add(userId);
        sendEvent(userId, "banned", new JsonObject());
    }

    /** Between start and end every request gets the under_maintenance error; nulls end the maintenance. */
    public synchronized void setMaintenance(Instant start, Instant end) {
        maintenanceStart = start;
        maintenanceEnd = end;
    }

    /** Sends an event to the user's realtime channel; whether a socket listening there got it. */
    private boolean sendEvent(int userId, String event, JsonObject data) {
        return realtime.send(channel(users.get(userId)), event, data);
    }

    /** A channel that starts listening hears its user's discount reward, if still unheard. */
    private synchronized void subscribed(String channel) {
        for (JsonObject u : users.values()) if (unsentRewards.contains(id(u)) && channel.equals(channel(u))) sendReward(id(u));
    }

    private void sendReward(int userId) {
        if (sendEvent(userId, "discount_reward", obj("discount_rewards", arr(offer(offerEnds.get(userId)))))) unsentRewards.remove(userId);
    }

    /** The other user's part: sends a file ("photos", "videos" or "audios", a WAV) to the user, stored and served like uploads. */
    public synchronized void sendMessage(int fromUserId, int toUserId, String kind, byte[] file) {
        int id = nextMediaId++;
        files.put(kind + "/" + id, file);
        String base = url() + "media/" + kind + "/" + id;
        JsonObject media = obj("url", base + ("photos".equals(kind) ? ".jpg" : "videos".equals(kind) ? ".mp4" : ".wav"));
        if ("videos".equals(kind)) media.addProperty("thumbnail_url", base + ".jpg");
        message(users.get(fromUserId), users.get(toUserId), null, obj("photos".equals(kind) ? "image" : singular(kind), media));
    }

    /** Whether the user's app listens on its realtime channel. */
    public synchronized boolean isListening(int userId) {
        return realtime.isSubscribed(channel(users.get(userId)));
    }

    private static String channel(JsonObject u) {
        return "user-" + str(u, "user_key");
    }

    private static byte[] placeholder(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.matches("media/\\w+/\\d+\\.(jpg|mp4|wav)")) {
                serve(exchange, path);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject p = params(exchange, body);
            if (path.matches("info/singaporecupid/(code_of_conduct|faq|privacy_policy|term_of_service)")) {
                byte[] page = ("<html><body><h1>" + path.substring(20).replace('_', ' ') + "</h1><p>Language: "
                        + str(p, "language_preference") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
                return;
            }
            Instant now = Instant.now();
            if (maintenanceEnd != null && !now.isBefore(maintenanceStart) && now.isBefore(maintenanceEnd)) {
                throw new Err(503, "under_maintenance", "We are improving the app. Please come back after the maintenance.")
                        .with("start_time", maintenanceStart.toEpochMilli()).with("end_time", maintenanceEnd.toEpochMilli());
            }
            if (path.matches("uploads/\\w+/\\d+")) files.put(path.substring(8), upload(body, exchange.getRequestHeaders().getFirst("Content-Type")));
            checkActionToken(path, p, exchange.getRequestHeaders().getFirst("Action-Token"));
            String token = exchange.getRequestHeaders().getFirst("Auth-Token");
            if (token == null) token = str(p, "token");
            JsonObject me = null;
            for (JsonObject u : users.values()) if (token != null && token.equals(str(u, "auth_token"))) me = u;
            // A banned account may still delete itself (from the banned screen).
            if (me != null && banned.contains(id(me)) && !(exchange.getRequestMethod().equals("DELETE") && path.equals("users/" + id(me)))) {
                throw new Err(403, "banned", "Your account has been banned.");
            }
            out = answer(new Req(exchange.getRequestMethod(), path, p, me));
        } catch (Err e) {
            status = e.status;
            out = obj("code", e.code, "message", e.getMessage());
            for (Map.Entry<String, JsonElement> f : e.fields.entrySet()) out.getAsJsonObject().add(f.getKey(), f.getValue());
        } catch (RuntimeException e) {
            status = 500;
            out = obj("code", "server_error", "message", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A stored media file: a photo, a video, or a video's thumbnail (the placeholder image). */
    private void serve(HttpExchange exchange, String path) throws IOException {
        String kind = path.substring(6, path.lastIndexOf('/')), ext = path.substring(path.length() - 3);
        byte[] file = files.get(kind + "/" + path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
        if (file != null && "videos".equals(kind) && "jpg".equals(ext)) file = placeholder("placeholder.jpg");
        exchange.getResponseHeaders().set("Content-Type", "jpg".equals(ext) ? "image/jpeg" : "wav".equals(ext) ? "audio/wav" : "video/mp4");
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        if (file != null) exchange.getResponseBody().write(file);
        exchange.close();
    }

    /** The file part of a multipart form upload. */
    private static byte[] upload(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) throw new Err(422, "no_file", "The upload holds no file.");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf(boundary, start));
    }

    /** The JSON body's fields and the query's (a "name[]" key gathers an array). */
    private static JsonObject params(HttpExchange exchange, byte[] bytes) throws IOException {
        String body = new String(bytes, StandardCharsets.UTF_8).trim();
        JsonObject p = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
                if (!p.has(key)) p.add(key, new JsonArray());
                p.getAsJsonArray(key).add(value);
            } else {
                p.addProperty(key, value);
            }
        }
        return p;
    }

    /** A signed action's Action-Token must match its fields; requests without one pass. */
    private void checkActionToken(String path, JsonObject p, String header) {
        for (JsonElement e : actionTokens) {
            JsonObject setting = e.getAsJsonObject();
            if (header == null || !path.matches(str(setting, "path"))) continue;
            StringJoiner data = new StringJoiner("/");
            for (JsonElement field : setting.getAsJsonArray("encrypted_fields")) {
                JsonElement v = p.get(field.getAsString());
                List<String> values = new ArrayList<>();
                if (v != null && v.isJsonArray()) v.getAsJsonArray().forEach(i -> values.add(i.getAsString()));
                else if (v != null && !v.isJsonNull()) values.add(v.getAsString());
                values.sort(null);
                data.add(String.join(",", values));
            }
            String action = str(setting, "action");
            if (!header.equals(TokenUtils.generateActionToken(SALT, action + "/" + path, str(p, "device_id"), data.toString()))) {
                throw new Err(403, "invalid_action_token", "This action could not be verified.");
            }
            signedActions.add(action);
        }
    }

    private JsonElement answer(Req r) {
        JsonObject p = r.p;
        if (r.is("POST", "users")) return signUp(p);
        if (r.is("GET", "onboarding")) return obj("genders", arr("male", "female"), "looking_for", arr("male", "female", "both"),
                "age_range", "18,65", "search_debounce_millis", 300, "search_min_length", 2);
        if (r.is("GET", "places")) return obj("places", searchPlaces(str(p, "country_code"), str(p, "query")));
        if (r.is("GET", "credit_products") && "subscription".equals(str(p, "type"))) return POWER_PRODUCTS;
        if (r.is("GET", "credit_products")) return !"coin".equals(str(p, "type")) ? new JsonArray() : CREDIT_PRODUCTS;
        if (r.is("POST", "action_tokens/sync")) return obj("action_tokens",
                TOKENS_VERSION.equals(str(p, "version")) ? new JsonArray() : actionTokens, "version", TOKENS_VERSION);
        if (r.is("POST", "uploads/(\\w+)/(\\d+)")) return new JsonObject();
        if (r.is("POST", "sessions")) {
            JsonObject u = byEmail(str(p, "email"));
            if (u == null || !String.valueOf(str(p, "password")).equals(passwords.get(id(u)))) {
                throw new Err(401, "invalid_credentials", "The email or password is incorrect.");
            }
            if (p.has("device_id")) u.add("device_id", p.get("device_id"));
            return user(u);
        }
        if (r.is("POST", "passwords/forgot")) {
            JsonObject u = byEmail(str(p, "email"));
            if (u == null) throw new Err(404, "email_not_found", "No account uses this email.");
            resetTokens.put(UUID.randomUUID().toString(), id(u));
            return new JsonObject();
        }
        if (r.is("POST", "passwords/reset")) {
            // A mailed token, or else the signed-in user, names the account.
            Integer id = str(p, "reset_token") != null ? resetTokens.remove(str(p, "reset_token")) : r.me != null ? id(r.me) : null;
            if (id == null) throw new Err(422, "invalid_token", "This reset link is no longer valid.");
            String password = str(p, "password");
            if (password == null || password.length() < 8) throw new Err(422, "invalid_password", "Please choose a longer password.");
            passwords.put(id, password);
            return new JsonObject();
        }
        if (r.is("GET", "gdpr/status")) {
            String country = r.me != null ? str(r.me, "country_code") : str(p, "country_code");
            return obj("applicable", country != null && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ROOT)), "accepted", false);
        }
        if (r.is("GET", "gdpr/information")) return obj("content", "We and our partners use your data to run the app and to show you ads.");

        JsonObject me = r.me();
        int my = id(me);
        if (r.is("GET", "ice_break_messages")) return arr(obj("message", "Hi! How is your day going?"),
                obj("message", "What do you like to do on weekends?"), obj("message", "Your photos are lovely!"));
        if (r.is("GET", "discount_offers")) {
            // One offer a user, made at the first ask and told on the user's channel (now, or when it listens); it ends at a fixed time.
            if (!offerEnds.containsKey(my)) {
                offerEnds.put(my, Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS));
                unsentRewards.add(my);
                sendReward(my);
            }
            return Instant.now().isBefore(offerEnds.get(my)) ? arr(offer(offerEnds.get(my))) : new JsonArray();
        }
        if (r.is("GET", "users/(\\d+)")) {
            if (r.arg() == my) return user(me);
            // Another user's profile, as others see it; the look is recorded for who viewed me.
            JsonObject u = r.other();
            edges.put(key("view", my, id(u)), ++clock);
            sendEvent(id(u), "profile_view", obj("viewed_me_count", user(u).get("viewed_me_count")));
            return obj("id", id(u), "username", u.get("username"), "display_name", u.get("display_name"), "bio", u.get("bio"),
                    "gender", u.get("gender"), "age", u.get("age"), "photos", u.get("photos"), "videos", u.get("videos"),
                    "main_photo_id", u.get("main_photo_id"), "main_video_id", u.get("main_video_id"));
        }
        if (r.is("DELETE", "users/(\\d+)")) {
            users.remove(id(r.self()));
            passwords.remove(my);
            return new JsonObject();
        }
        if (r.is("PUT", "users/(\\d+)")) {
            r.self();
            // The app's filter sends the gender looked for as the user's gender: it is what the user looks for, not their own.
            if (p.has("gender")) me.add("looking_for", p.get("gender"));
            for (String key : EDITABLE) if (p.has(key)) me.add(key, p.get(key));
            return user(me);
        }
        if (r.is("PUT", "users/(\\d+)/settings")) {
            r.self();
            me.add("user_setting", p.get("user_setting"));
            return obj("user_setting", me.get("user_setting"));
        }
        if (r.is("PUT", "users/(\\d+)/feed_search_hidden")) {
            r.self();
            me.addProperty("feed_search_hidden", p.get("feed_search_hidden").getAsBoolean());
            return obj("feed_search_hidden", me.get("feed_search_hidden"));
        }
        if (r.is("PUT", "users/(\\d+)/labels")) {
            r.self();
            JsonArray chosen = new JsonArray(), ids = new JsonArray();
            for (JsonElement name : p.getAsJsonArray("labels")) chosen.add(label(name.getAsString()));
            chosen.forEach(l -> ids.add(l.getAsJsonObject().get("id")));
            me.add("labels", chosen);
            me.add("label_ids", ids);
            return chosen;
        }
        if (r.is("PUT", "users/(\\d+)/activity_status")) {
            r.self();
            me.addProperty("last_active_at", Instant.now().toString());
            return new JsonObject();
        }
        if (r.is("GET", "users/(\\d+)/inbox_user_id")) return obj("inbox_user_id", inboxId(r.self()));
        if (r.is("GET", "users/(\\d+)/news")) {
            r.self();
            long since = lastLogin.getOrDefault(my, 0L);
            lastLogin.put(my, clock);
            return obj("likes_count", ids(o -> edges.getOrDefault(key("like", o, my), 0L) > since).size());
        }
        if (r.is("POST", "users/(\\d+)/invites")) {
            r.self();
            JsonObject inviter = users.get(num(p, "invitee_id"));
            if (inviter == null || inviter == me) throw new Err(404, "user_not_found", "This user is not available.");
            if (edges.putIfAbsent(key("invite", my, id(inviter)), ++clock) == null) add(inviter, "credits", INVITE_REWARD);
            return new JsonObject();
        }
        if (r.is("GET", "feed_users")) {
            // The ids the app excludes are the users it holds already (its deck and those seen): they take the place of the earlier pages.
            JsonArray excluded = p.getAsJsonArray("excluded_ids");
            int page = p.has("page") ? num(p, "page") : 1;
            return feedUsers(me, feed(me, excluded), excluded != null ? 0 : Math.max(0, page - 1) * PAGE);
        }
        if (r.is("GET", "feed_videos")) {
            JsonArray videos = new JsonArray();
            for (JsonObject u : users.values()) {
                if (id(u) == id(me) || blocked(id(me), id(u))) continue;
                for (JsonElement v : u.getAsJsonArray("videos")) {
                    if (!"approved".equals(str(v.getAsJsonObject(), "status"))) continue;
                    JsonObject video = v.getAsJsonObject().deepCopy(), user = feedUser(me, u);
                    user.addProperty("birth_year", java.time.Year.now().getValue() - num(u, "age"));
                    video.add("user", user);
                    videos.add(video);
                }
            }
            int from = Math.max(0, (p.has("page") ? num(p, "page") : 1) - 1) * PAGE;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE, videos.size()); i++) page.add(videos.get(i));
            return page;
        }
        if (r.is("GET", "online_users")) {
            List<JsonObject> online = new ArrayList<>();
            for (JsonObject u : users.values()) if (id(u) != my && u.has("last_active_at") && !blocked(my, id(u)) && wanted(me, u)) online.add(u);
            return feedUsers(me, online, Math.max(0, (p.has("page") ? num(p, "page") : 1) - 1) * PAGE);
        }
        if (r.is("GET", "users/(\\d+)/(?:liked|viewers)")) {
            r.self();
            boolean liked = r.path.endsWith("liked");
            Map<JsonObject, Long> at = new HashMap<>();
            for (JsonObject u : users.values()) {
                Long t = edges.get(liked ? key("like", my, id(u)) : key("view", id(u), my));
                if (t != null && !blocked(my, id(u))) at.put(u, t);
            }
            List<JsonObject> list = new ArrayList<>(at.keySet());
            list.sort((a, b) -> Long.compare(at.get(b), at.get(a)));
            return feedUsers(me, list, Math.max(0, (p.has("page") ? num(p, "page") : 1) - 1) * PAGE);
        }
        if (r.is("GET", "daily_set")) {
            List<JsonObject> feed = feed(me, null);
            return feedUsers(me, feed.subList(0, Math.min(3, feed.size())), 0);
        }
        if (r.is("POST", "daily_set")) {
            for (JsonElement id : p.getAsJsonArray("ids")) like(me, other(me, id.getAsInt(), false));
            return obj("liked_ids", p.get("ids"), "matched_user_ids", user(me).get("matched_user_ids"));
        }
        if (r.is("POST", "users/(\\d+)/like")) {
            like(me, r.other());
            return new JsonObject();
        }
        if (r.is("POST", "users/(\\d+)/remind")) {
            int id = id(r.other());
            pay(me, REMIND_COST);
            edges.put(key("hi", my, id), ++clock);
            return new JsonObject();
        }
        if (r.is("POST", "users/(\\d+)/charm")) {
            JsonObject u = r.other();
            if (num(me, "charm_credits") > 0) add(me, "charm_credits", -1);
            else pay(me, CHARM_COST);
            edges.put(key("charm", my, id(u)), ++clock);
            like(me, u);
            return obj("charm_credits", num(me, "charm_credits"));
        }
        if (r.is("POST", "users/(\\d+)/rewind")) {
            JsonObject u = r.other();
            int id = id(u);
            if (!has("like", my, id)) throw new Err(404, "nothing_to_rewind", "There is nothing to rewind.");
            pay(me, REWIND_COST);
            edges.remove(key("like", my, id));
            edges.remove(key("charm", my, id));
            if (num(u, "new_fans_count") > 0) add(u, "new_fans_count", -1);
            sendEvent(id, "rewind", obj("user_id", my));
            return obj("credits", num(me, "credits"));
        }
        if (r.is("POST", "users/(\\d+)/block")) {
            edges.put(key("block", my, id(other(me, r.arg(), true))), ++clock);
            return new JsonObject();
        }
        if (r.is("GET", "users/(\\d+)/blocked")) {
            r.self();
            JsonArray blocked = new JsonArray();
            for (JsonObject u : users.values()) if (has("block", my, id(u))) blocked.add(feedUser(me, u));
            return blocked;
        }
        if (r.is("DELETE", "users/(\\d+)/block")) {
            edges.remove(key("block", my, r.arg()));
            return new JsonObject();
        }
        if (r.is("POST", "users/(\\d+)/reports")) {
            int id = id(r.other());
            p.addProperty("reporter_id", my);
            reports.add(p);
            edges.put(key("report", my, id), ++clock);
            return new JsonObject();
        }
        if (r.is("GET", "users/(\\d+)/fans")) {
            r.self();
            String cursor = str(p, "cursor");
            int from = cursor != null ? Integer.parseInt(cursor) : 0;
            List<JsonObject> fans = fans(my);
            return obj("feeds", feedUsers(me, fans, from),
                    "pagination", obj("next_cursor", from + PAGE < fans.size() ? String.valueOf(from + PAGE) : null));
        }
        if (r.is("GET", "users/(\\d+)/fans/count")) return obj("count", fans(id(r.self())).size());
        if (r.is("DELETE", "users/(\\d+)/fans/new_count")) {
            r.self().addProperty("new_fans_count", 0);
            return new JsonObject();
        }
        if (r.is("POST", "fans/(\\d+)/unlock")) {
            int fan = r.arg();
            if (!fans(my).contains(users.get(fan))) throw new Err(404, "fan_not_found", "This fan is not available.");
            if (!has("unlock", my, fan)) {
                if (num(me, "fan_unlocks") > 0) add(me, "fan_unlocks", -1);
                else pay(me, UNLOCK_FAN_COST);
                edges.put(key("unlock", my, fan), ++clock);
                if (num(me, "new_fans_count") > 0) add(me, "new_fans_count", -1);
            }
            return obj("new_fans_count", num(me, "new_fans_count"), "fan_unlocks", num(me, "fan_unlocks"));
        }
        if (r.is("POST", "users/(\\d+)/fans/unlock")) {
            r.self();
            int days = num(p, "days");
            JsonObject rule = null;
            for (JsonElement e : me.getAsJsonObject("channel_settings").getAsJsonObject("spend_credit_rules").getAsJsonArray("rules")) {
                if (num(e.getAsJsonObject(), "days") == days) rule = e.getAsJsonObject();
            }
            if (rule == null) throw new Err(422, "invalid_days", "This unlock is not offered.");
            pay(me, num(rule, "credits"));
            me.addProperty("my_fans_unlock_expiry", Instant.now().plus(days, ChronoUnit.DAYS).toString());
            return obj("unlock_expiry", me.get("my_fans_unlock_expiry"));
        }
        if (r.is("POST", "(photos|videos)")) {
            String kind = r.matcher.group(1);
            JsonObject media = addMedia(me, kind, "unapproved");
            return obj(singular(kind), media, "upload_data", uploadData(kind, num(media, "id"), str(p, "content_type")));
        }
        if (r.is("DELETE", "(photos|videos)/(\\d+)")) {
            String kind = r.matcher.group(1), main = "main_" + singular(kind) + "_id";
            JsonArray list = me.getAsJsonArray(kind);
            list.remove(media(me, kind, r.arg()));
            if (num(me, main) == r.arg()) me.addProperty(main, list.size() > 0 ? num(list.get(0).getAsJsonObject(), "id") : 0);
            return new JsonObject();
        }
        if (r.is("PUT", "(photos|videos)/(\\d+)/main")) {
            String kind = r.matcher.group(1);
            me.addProperty("main_" + singular(kind) + "_id", num(media(me, kind, r.arg()), "id"));
            return new JsonObject();
        }
        if (r.is("POST", "verification/photo")) {
            files.remove("verifications/" + my);
            me.add("verification_result", obj("status", "pending"));
            return obj("verification_result", me.get("verification_result"),
                    "upload_data", uploadData("verifications", my, str(p, "content_type")));
        }
        if (r.is("POST", "users/(\\d+)/verification/check")) return obj("verification_result", verification(r.self()));
        if (r.is("POST", "iap_transactions") && product(POWER_PRODUCTS, str(p, "product_id")) != null) return subscribe(me, p);
        if (r.is("POST", "iap_transactions")) {
            // A purchase credits its product's coins and bonus once; a repeated token credits nothing.
            JsonObject product = product(CREDIT_PRODUCTS, str(p, "product_id"));
            String purchase = p.has("product_token") ? str(p, "product_token") : str(p, "transaction_id");
            if (product == null || purchase == null || !str(product, "product_id").equals(paid.get(purchase))) {
                throw new Err(422, "invalid_purchase", "This purchase could not be verified.");
            }
            if (purchases.add(purchase)) add(me, "credits", num(product, "amount") + num(product, "bonus"));
            return user(me);
        }
        if (r.is("POST", "verification/refresh")) return obj("verification_result", verification(me));
        if (r.is("GET", "inbox/conversations")) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : conversations) if (visible(c, my)) mine.add(c);
            mine.sort((a, b) -> Long.compare(b.get("updated").getAsLong(), a.get("updated").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject c : mine) list.add(conversation(c, me));
            return list;
        }
        if (r.is("GET", "inbox/conversations/(\\d+)")) return conversation(myConversation(my, r.arg()), me);
        if (r.is("POST", "inbox/conversations/(\\d+)/read")) {
            JsonObject c = myConversation(my, r.arg());
            c.getAsJsonObject("read").addProperty(String.valueOf(my), c.getAsJsonArray("messages").size());
            return new JsonObject();
        }
        if (r.is("POST", "inbox/conversations/(\\d+)/(?:leave|reports)")) {
            // Leaving or reporting takes the conversation out of the user's inbox; a report is kept as well.
            JsonObject c = myConversation(my, r.arg());
            if (r.path.endsWith("reports")) {
                p.addProperty("reporter_id", my);
                p.addProperty("conversation_id", id(c));
                reports.add(p);
            }
            c.getAsJsonArray("gone").add(my);
            return new JsonObject();
        }
        if (r.is("POST", "inbox/messages")) {
            JsonObject c = num(p, "conversation_id") != 0 ? myConversation(my, num(p, "conversation_id")) : null, to = null;
            for (JsonObject u : users.values()) {
                if (u != me && (c != null ? c.getAsJsonArray("users").contains(u.get("id")) : inboxId(u) == num(p, "inbox_user_id"))) to = u;
            }
            if (to == null) throw new Err(404, "user_not_found", "This user is not available.");
            return obj("conversation_id", id(message(me, to, c, obj("text", str(p, "text")))));
        }
        throw new Err(404, "not_found", "Unknown call " + r.verb + " " + r.path);
    }

    private static JsonObject product(JsonArray products, String id) {
        for (JsonElement e : products) if (str(e.getAsJsonObject(), "product_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A paid Power Account subscription: the user holds one until its months end, and the fans paywall no longer applies. */
    private JsonObject subscribe(JsonObject me, JsonObject p) {
        String token = str(p, "product_token");
        if (token == null || !str(p, "product_id").equals(paid.get(token))) throw new Err(422, "invalid_purchase", "This purchase could not be verified.");
        if (grantedSubscriptions.add(token)) {
            me.addProperty("active_subscription", true);
            me.addProperty("power_account", false);
            me.addProperty("subscription_token", token);
            me.addProperty("plus_expire_date", Instant.now().plus(30L * num(product(POWER_PRODUCTS, str(p, "product_id")), "months"), ChronoUnit.DAYS)
                    .truncatedTo(ChronoUnit.SECONDS).toString().replace("Z", "+0000"));
        }
        return user(me);
    }

    private JsonElement signUp(JsonObject p) {
        String name = str(p, "name"), email = str(p, "email");
        if (name == null || name.trim().isEmpty()) throw new Err(422, "invalid_name", "Please enter your name.");
        for (JsonObject u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) throw new Err(422, "email_taken", "This email is already registered.");
        }
        JsonObject u = newUser(name.trim(), str(p, "gender"), num(p, "age") > 0 ? num(p, "age") : 18);
        for (String key : new String[]{"email", "phone_number", "city", "latitude", "longitude", "device_id", "looking_for"}) {
            if (p.has(key)) u.add(key, p.get(key));
        }
        u.addProperty("language_code", p.has("language_code") ? str(p, "language_code") : "en");
        u.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString().replace("Z", "+0000"));
        if (p.has("country")) u.add("country_code", p.get("country"));
        return user(u);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private JsonObject newUser(String name, String gender, int age) {
        int id = nextId++;
        JsonArray subs = arr(obj("type", "user", "code", "other", "free_text_allowed", true), obj("type", "user", "code", "under_age", "free_text_allowed", false));
        JsonObject u = obj("id", id, "user_key", UUID.randomUUID().toString(), "auth_token", UUID.randomUUID().toString(),
                "username", name.toLowerCase(Locale.ROOT), "display_name", name, "gender", gender, "age", age,
                "approved", true, "can_interact", true, "can_view_profiles", true, "visible", true,
                "ads_enabled", true, "reward_video_enabled", true,
                "credits", START_CREDITS, "fan_unlocks", 1, "new_fans_count", 0, "photos", new JsonArray(), "videos", new JsonArray(),
                "looking_for_min_age", 18, "looking_for_max_age", 60, "distance", 50,
                "settings", obj("costs", obj("remind_cost", REMIND_COST, "charm_cost", CHARM_COST), "say_hi_setting", obj("coin_cost", CHARM_COST), "verified", false,
                        "banner_enabled", true, "banner_delay_hours", 24, "interstitial_enabled", true, "interstitial_frequency", 5,
                        "interstitial_interval_hours", 1, "ad_free_hours", 24),
                "config", obj("prices", obj("hi_price", CHARM_COST), "special_card_hours", 24, "interstitial_step", 5,
                        "ad_refresh_hours", 24, "reward_video_credits", 5, "credit_rules", obj("female", obj("limit", START_CREDITS), "others", obj("limit", START_CREDITS)),
                        "report_settings", obj("feed_report_reasons",
                                arr(obj("code", "spam", "sub_reasons", subs), obj("code", "fake_profile", "sub_reasons", subs), obj("code", "inappropriate", "sub_reasons", subs)))),
                "channel_settings", obj("genders", arr("male", "female"), "distances", arr(25, 50, 100), "countries", arr("SG", "MY", "ID", "PH", "TH"), "verify_optional", true,
                        "spend_credit_rules", obj("rules", arr(obj("days", 1, "credits", 30), obj("days", 7, "credits", 120)),
                                "remind_credits", REMIND_COST)),
                "label_setting", obj("labels_enabled", true, "available_labels", labels));
        users.put(id, u);
        // The fans paywall applies to users without a Power Account (power_account; active_subscription is holding one).
        // Women unlock all fans for days with coins; others are offered the Power Account. Below the coins an account
        // starts with, free coins are offered (credit_rules).
        u.addProperty("power_account", true);
        u.addProperty("fan_credits_only", "female".equals(gender));
        u.getAsJsonObject("config").addProperty("free_chat_enabled", true);
        JsonArray chatSubs = arr(obj("type", "conversation", "code", "other", "free_text_allowed", true), obj("type", "conversation", "code", "threats", "free_text_allowed", false));
        u.getAsJsonObject("config").getAsJsonObject("report_settings").add("inbox_report_reasons",
                arr(obj("code", "spam", "sub_reasons", chatSubs), obj("code", "harassment", "sub_reasons", chatSubs)));
        return u;
    }

    /**
     * The user's own record: the stored user with the lists that follow from likes and blocks. The app keeps the gender its
     * user looks for in its user's gender, so the record answers with that ("both" until chosen); the own gender stays stored.
     */
    private JsonObject user(JsonObject u) {
        int id = id(u);
        u.add("liked_user_ids", ids(o -> has("like", id, o)));
        u.add("matched_user_ids", ids(o -> has("like", id, o) && has("like", o, id)));
        u.add("blocked_user_ids", ids(o -> has("block", id, o)));
        u.add("reminded_user_ids", ids(o -> has("hi", id, o)));
        u.addProperty("my_fans_unlocked", fansUnlocked(u));
        // While free unlocks are left, a fan is unlocked by watching an ad.
        u.getAsJsonObject("settings").addProperty("premium", num(u, "fan_unlocks") > 0);
        u.addProperty("birth_year", java.time.Year.now().getValue() - num(u, "age"));
        // New since the last login's news: who viewed the user, and who liked or viewed them.
        long since = lastLogin.getOrDefault(id, 0L);
        u.addProperty("viewed_me_count", ids(o -> edges.getOrDefault(key("view", o, id), 0L) > since && !blocked(id, o)).size());
        u.addProperty("notification_count", ids(o -> edges.getOrDefault(key("like", o, id), 0L) > since
                || edges.getOrDefault(key("view", o, id), 0L) > since).size());
        if (offerEnds.containsKey(id)) u.add("discount_rewards", arr(offer(offerEnds.get(id))));
        JsonObject own = u.deepCopy();
        own.addProperty("gender", str(u, "looking_for") != null ? str(u, "looking_for") : "both");
        return own;
    }

    private static JsonObject offer(Instant end) {
        return obj("discount_percent", 30, "quantity", 1, "active", Instant.now().isBefore(end),
                "end_time", end.toString().replace("Z", "+0000"), "source", "random", "description", "30% off coins");
    }

    /** Another user as the feed shows them to me. */
    private JsonObject feedUser(JsonObject me, JsonObject u) {
        int my = id(me), id = id(u);
        boolean matched = has("like", my, id) && has("like", id, my);
        JsonArray photos = u.getAsJsonArray("photos");
        return obj("id", id, "inbox_user_id", inboxId(u), "name", u.get("display_name"), "gender", u.get("gender"),
                "age", u.get("age"), "about_me", u.get("bio"), "labels", u.get("labels"),
                "is_verified", u.getAsJsonObject("settings").get("verified"),
                "avatar_url", photos.size() > 0 ? photos.get(0).getAsJsonObject().get("url") : null,
                "photos", photos, "videos", u.get("videos"), "main_photo_id", u.get("main_photo_id"), "main_video_id", u.get("main_video_id"),
                "online_status", u.has("last_active_at") ? "online" : "offline",
                "like_status", has("like", id, my) ? "liked_me" : null, "match_status", matched ? "matched" : null,
                "liked", has("like", my, id), "charmed", has("charm", my, id), "reminded", has("hi", my, id),
                "unlocked", has("unlock", my, id) || fansUnlocked(me) || !me.get("power_account").getAsBoolean());
    }

    private JsonArray feedUsers(JsonObject me, List<JsonObject> list, int from) {
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE, list.size()); i++) page.add(feedUser(me, list.get(i)));
        return page;
    }

    /** Users I may still meet: not me, not hidden, not liked, blocked or reported, not excluded. */
    private List<JsonObject> feed(JsonObject me, JsonArray excluded) {
        int my = id(me);
        List<Integer> skip = new ArrayList<>();
        if (excluded != null) excluded.forEach(e -> skip.add(e.getAsInt()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            int id = id(u);
            boolean hidden = u.has("feed_search_hidden") && u.get("feed_search_hidden").getAsBoolean();
            if (id != my && !hidden && !skip.contains(id) && !blocked(my, id) && !has("like", my, id) && !has("report", my, id) && wanted(me, u)) list.add(u);
        }
        return list;
    }

    /** Whether u fits my saved filter: the gender I look for, my ages, my countries and, where both places are known, my distance. */
    private boolean wanted(JsonObject me, JsonObject u) {
        String gender = str(me, "looking_for");
        int age = num(u, "age"), max = num(me, "looking_for_max_age");
        JsonElement countries = me.get("looking_for_countries");
        boolean anywhere = me.has("looking_for_anywhere") && me.get("looking_for_anywhere").getAsBoolean();
        if (gender != null && !"both".equals(gender) && !gender.equals(str(u, "gender"))) return false;
        if (age < num(me, "looking_for_min_age") || max > 0 && age > max) return false;
        if (!anywhere && countries != null && countries.isJsonArray() && countries.getAsJsonArray().size() > 0
                && !countries.getAsJsonArray().contains(u.get("country_code"))) return false;
        double[] from = place(me), to = place(u);
        if (from == null || to == null || num(me, "distance") <= 0) return true;
        double a = Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a)) <= num(me, "distance");
    }

    /** Latitude and longitude, or null where unknown (the app sends 0, 0 without a fix). */
    private static double[] place(JsonObject u) {
        double lat = u.has("latitude") ? u.get("latitude").getAsDouble() : 0, lon = u.has("longitude") ? u.get("longitude").getAsDouble() : 0;
        return lat == 0 && lon == 0 ? null : new double[]{lat, lon};
    }

    /** Who liked me, latest first, leaving out blocked users. */
    private List<JsonObject> fans(int my) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) if (has("like", id(u), my) && !blocked(my, id(u))) list.add(u);
        list.sort((a, b) -> Long.compare(edges.get(key("like", id(b), my)), edges.get(key("like", id(a), my))));
        return list;
    }

    /** A first like makes a fan, and a match when it is returned; the users' channels are told. */
    private void like(JsonObject me, JsonObject u) {
        int my = id(me), id = id(u);
        if (edges.putIfAbsent(key("like", my, id), ++clock) != null) return;
        add(u, "new_fans_count", 1);
        sendEvent(id, "new_fan", obj("user_id", my));
        if (!has("like", id, my)) return;
        for (JsonObject[] pair : new JsonObject[][]{{me, u}, {u, me}}) {
            JsonObject a = pair[0], b = pair[1];
            JsonArray photos = b.getAsJsonArray("photos");
            sendEvent(id(a), "new_match", obj("user_id", id(a), "other_user_id", id(b), "inbox_user_id", inboxId(a),
                    "other_inbox_user_id", inboxId(b), "photo_url", photos.size() > 0 ? photos.get(0).getAsJsonObject().get("url") : null,
                    "message", "You and " + str(b, "display_name") + " like each other."));
        }
        message(me, u, null, obj("text", "You two have been matched!"));
    }

    /**
     * Adds the message from one user to the other into the given conversation, else into the one the two have
     * open (that neither left nor reported), else into a new one; the recipient's channel is told.
     */
    private JsonObject message(JsonObject from, JsonObject to, JsonObject c, JsonObject message) {
        int fromId = id(from), toId = id(to);
        if (blocked(fromId, toId)) throw new Err(403, "blocked", "You can no longer message this user.");
        for (JsonObject open : conversations) {
            if (c == null && open.getAsJsonArray("gone").size() == 0 && (open.get("users").equals(arr(fromId, toId)) || open.get("users").equals(arr(toId, fromId)))) c = open;
        }
        if (c == null) {
            c = obj("id", conversations.size() + 1, "users", arr(fromId, toId), "messages", new JsonArray(), "read", new JsonObject(), "gone", new JsonArray());
            conversations.add(c);
        } else if (c.getAsJsonArray("gone").size() > 0) {
            throw new Err(422, "conversation_closed", "This conversation has ended.");
        }
        message.addProperty("id", nextMessageId++);
        message.add("sender", obj("user_id", fromId, "inbox_user_id", inboxId(from)));
        message.addProperty("created_at", Instant.now().toString());
        c.getAsJsonArray("messages").add(message);
        c.getAsJsonObject("read").addProperty(String.valueOf(fromId), c.getAsJsonArray("messages").size());
        c.addProperty("updated", ++clock);
        sendEvent(toId, "message_created", obj("conversation_id", id(c)));
        return c;
    }

    /** Whether the conversation shows in the user's inbox: a member who is still in it, with no block between the two. */
    private boolean visible(JsonObject c, int my) {
        JsonArray members = c.getAsJsonArray("users");
        int a = members.get(0).getAsInt(), b = members.get(1).getAsInt();
        return (a == my || b == my) && !c.getAsJsonArray("gone").contains(new JsonPrimitive(my))
                && users.containsKey(a) && users.containsKey(b) && !blocked(a, b);
    }

    private JsonObject myConversation(int my, int id) {
        if (id < 1 || id > conversations.size() || !visible(conversations.get(id - 1), my)) {
            throw new Err(404, "conversation_not_found", "This conversation is not available.");
        }
        return conversations.get(id - 1);
    }

    /** A conversation as its member sees it: titled with the other user's name, and how many messages are new. */
    private JsonObject conversation(JsonObject c, JsonObject me) {
        JsonArray members = c.getAsJsonArray("users"), messages = c.getAsJsonArray("messages");
        JsonObject other = users.get(members.get(0).getAsInt() == id(me) ? members.get(1).getAsInt() : members.get(0).getAsInt());
        return obj("id", id(c), "title", other.get("display_name"), "users", arr(inboxUser(me), inboxUser(other)), "messages", messages,
                "unread_count", messages.size() - num(c.getAsJsonObject("read"), String.valueOf(id(me))));
    }

    private static JsonObject inboxUser(JsonObject u) {
        JsonArray photos = u.getAsJsonArray("photos");
        return obj("id", inboxId(u), "name", u.get("display_name"), "avatar_url", photos.size() > 0 ? photos.get(0).getAsJsonObject().get("url") : null);
    }

    /** The user's inbox user id, given at the first ask. */
    private static int inboxId(JsonObject u) {
        if (num(u, "inbox_user_id") == 0) u.addProperty("inbox_user_id", 5000 + id(u));
        return num(u, "inbox_user_id");
    }

    private JsonArray searchPlaces(String countryCode, String query) {
        JsonArray found = new JsonArray();
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            if ((countryCode == null || countryCode.equalsIgnoreCase(str(place, "country_code")))
                    && str(place, "name").toLowerCase(Locale.ROOT).contains(query == null ? "" : query.toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        return found;
    }

    private JsonObject label(String name) {
        for (JsonElement l : labels) if (str(l.getAsJsonObject(), "name").equalsIgnoreCase(name)) return l.getAsJsonObject();
        JsonObject l = obj("id", labels.size() + 1, "name", name);
        labels.add(l);
        return l;
    }

    private JsonObject addMedia(JsonObject u, String kind, String status) {
        int id = nextMediaId++;
        String base = url() + "media/" + kind + "/" + id;
        JsonObject media = obj("id", id, "status", status, "url", base + ("photos".equals(kind) ? ".jpg" : ".mp4"));
        if ("videos".equals(kind)) media.addProperty("thumbnail_url", base + ".jpg");
        u.getAsJsonArray(kind).add(media);
        if (num(u, "main_" + singular(kind) + "_id") == 0) u.addProperty("main_" + singular(kind) + "_id", id);
        return media;
    }

    private static JsonObject media(JsonObject u, String kind, int id) {
        for (JsonElement m : u.getAsJsonArray(kind)) if (num(m.getAsJsonObject(), "id") == id) return m.getAsJsonObject();
        throw new Err(404, "media_not_found", "This " + singular(kind) + " is not available.");
    }

    private JsonObject uploadData(String kind, int id, String contentType) {
        return obj("url", url() + "uploads/" + kind + "/" + id, "fields", obj("key", kind + "/" + id, "Content-Type", contentType));
    }

    private static JsonObject verification(JsonObject u) {
        if (!u.has("verification_result")) throw new Err(404, "no_verification_photo", "Please send a verification photo first.");
        return u.getAsJsonObject("verification_result");
    }

    private static boolean fansUnlocked(JsonObject u) {
        String expiry = str(u, "my_fans_unlock_expiry");
        return expiry != null && Instant.parse(expiry).isAfter(Instant.now());
    }

    private static void pay(JsonObject u, int cost) {
        if (num(u, "credits") < cost) throw new Err(402, "not_enough_credits", "You don't have enough coins.");
        add(u, "credits", -cost);
    }

    private static void add(JsonObject u, String key, int amount) {
        u.addProperty(key, num(u, key) + amount);
    }

    private JsonObject other(JsonObject me, int id, boolean evenBlocked) {
        JsonObject u = users.get(id);
        if (u == null || u == me || !evenBlocked && blocked(id(me), id)) throw new Err(404, "user_not_found", "This user is not available.");
        return u;
    }

    private boolean blocked(int a, int b) {
        return has("block", a, b) || has("block", b, a);
    }

    private boolean has(String kind, int from, int to) {
        return edges.containsKey(key(kind, from, to));
    }

    private JsonArray ids(IntPredicate test) {
        JsonArray ids = new JsonArray();
        for (int id : users.keySet()) if (test.test(id)) ids.add(id);
        return ids;
    }

    private static String key(String kind, int from, int to) {
        return kind + ":" + from + ":" + to;
    }

    private static String singular(String kind) {
        return kind.substring(0, kind.length() - 1);
    }

    private static int id(JsonObject u) {
        return u.get("id").getAsInt();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A JSON object of key-value pairs; JSON values go in as they are. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], tree(pairs[i + 1]));
        return o;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    private static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** One request: its verb and path, its parameters and the signed-in user (or null). */
    private final class Req {
        final String verb, path;
        final JsonObject p, me;
        Matcher matcher;

        Req(String verb, String path, JsonObject p, JsonObject me) {
            this.verb = verb;
            this.path = path;
            this.p = p;
            this.me = me;
        }

        boolean is(String verb, String pattern) {
            matcher = Pattern.compile(pattern).matcher(path);
            return this.verb.equals(verb) && matcher.matches();
        }

        /** The last number in the path. */
        int arg() {
            return Integer.parseInt(matcher.group(matcher.groupCount()));
        }

        JsonObject me() {
            if (me == null) throw new Err(401, "unauthorized", "Please log in again.");
            return me;
        }

        /** Me, when the path names my own account. */
        JsonObject self() {
            if (arg() != id(me())) throw new Err(403, "forbidden", "This is not your account.");
            return me;
        }

        JsonObject other() {
            return StubServer.this.other(me(), arg(), false);
        }
    }

    private static final class Err extends RuntimeException {
        final int status;
        final String code;
        final JsonObject fields = new JsonObject();

        Err(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Err with(String key, Object value) {
            fields.add(key, tree(value));
            return this;
        }
    }
}
