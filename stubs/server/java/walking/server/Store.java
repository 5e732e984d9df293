package walking.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/** In-memory state of the stand-in, seeded from seed.json. Callers synchronize on the instance. */
final class Store {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE);
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZONE);

    /** Category ids (api.md §4). */
    static final int ARTICLE = 186, BUILDING = 187, TYPE = 188, AREA = 189, ROUTE = 190, SLOT = 191,
            NOTICE = 192, TRAINING = 196, UNIT = 197;

    /** Relation slugs per category: [praise, collection]; notices have a collection only. */
    static final Map<Integer, List<String>> SLUGS = Map.of(
            ARTICLE, List.of("activityZan", "activityCollection"),
            BUILDING, List.of("buildingZan", "buildingCollection"),
            ROUTE, List.of("lineZan", "lineCollection"),
            NOTICE, List.of("publicCollection"));

    static final List<String> PROFILE_KEYS = List.of("avatar", "nickname", "gender", "province", "city", "area",
            "signature", "name", "organization_type", "organization_title", "contact_phone");

    static final class User {
        long id;
        String phone, password;
        Map<String, String> profile = new LinkedHashMap<>();
    }

    static final class Relation {
        long userId, nodeId, time;
        String slug;
    }

    static final class Comment {
        long id, userId, createTime;
        long nodeId;          // node the comment is about
        String dataId;        // data_id as sent (a route comment from an order sends the order id)
        int categoryId, countLike;
        String content;
        List<String> atlas = new ArrayList<>();
        double score;
    }

    static final class Order {
        long id, userId, slotId, createTime;
        int status;           // 0 awaiting confirmation, 1 confirmed, 2 refund pending, 3 cancelled, 4 completed
        String contact;
        List<Long> travellerIds = new ArrayList<>();
        List<JsonObject> travellers = new ArrayList<>();   // snapshot taken when the order is made
    }

    static final class Message {
        long id, userId, commentId, orderId, createTime;
        String type;          // "msg" (comment) or "signup" (route order)
        int isRead, signupStatus;
    }

    static final class Contact {
        long id, userId;
        String name, gender, cellphone, idCard, touristType;
    }

    static final class History {
        long userId, nodeId, time;
    }

    static final class SignRecord {
        String enterTime = "", leaveTime = "";
        double enterLat, enterLng, leaveLat, leaveLng;
    }

    static final class SmsCode {
        String code, type;
        long expires;
    }

    record Upload(String contentType, byte[] data) { }

    final long startHour;                                     // server start, rounded down to the hour (secs)
    final Map<Integer, String> categories = new TreeMap<>();
    final Map<Long, JsonObject> nodes = new LinkedHashMap<>();
    final List<User> users;
    final List<Contact> contacts;
    final List<Order> orders;
    final List<Comment> comments;
    final List<Relation> relations;
    final List<Message> messages;
    final List<History> histories = new ArrayList<>();
    final Map<String, SignRecord> signs = new HashMap<>();    // key userId + ":" + trainingId
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();    // key phone
    final Map<String, Upload> uploads = new HashMap<>();      // key URL path
    final JsonArray splash;
    final JsonObject version;
    private final Map<String, Long> lastIds = new HashMap<>();

    Store() {
        startHour = now() / 3600 * 3600;
        JsonObject seed = JsonParser.parseString(new String(readData("seed.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("categories").entrySet()) {
            categories.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("nodes").entrySet()) {
            int cid = Integer.parseInt(e.getKey());
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject node = el.getAsJsonObject();
                node.addProperty("category_id", cid);
                long id = node.get("id").getAsLong();
                if (nodes.put(id, node) != null) throw new IllegalStateException("duplicate node id " + id);
                if (node.has("starts_in_hours")) {
                    node.addProperty("start_time", startHour + node.get("starts_in_hours").getAsLong() * 3600);
                }
            }
        }
        users = list(seed, "users", new TypeToken<List<User>>() { }.getType());
        contacts = list(seed, "contacts", new TypeToken<List<Contact>>() { }.getType());
        orders = list(seed, "orders", new TypeToken<List<Order>>() { }.getType());
        comments = list(seed, "comments", new TypeToken<List<Comment>>() { }.getType());
        relations = list(seed, "relations", new TypeToken<List<Relation>>() { }.getType());
        messages = list(seed, "messages", new TypeToken<List<Message>>() { }.getType());
        for (User u : users) {
            bumpId("user", u.id);
            for (String key : PROFILE_KEYS) u.profile.putIfAbsent(key, "");
        }
        contacts.forEach(c -> bumpId("contact", c.id));
        comments.forEach(c -> bumpId("comment", c.id));
        messages.forEach(m -> bumpId("message", m.id));
        for (Order o : orders) {
            bumpId("order", o.id);
            o.travellers = snapshot(o.travellerIds);
        }
        splash = seed.getAsJsonArray("splash");
        version = seed.getAsJsonObject("version");
    }

    private static <T> List<T> list(JsonObject seed, String key, Type type) {
        List<T> list = seed.has(key) ? GSON.fromJson(seed.get(key), type) : null;
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ---- ids and time -------------------------------------------------------------------------

    private void bumpId(String kind, long id) {
        lastIds.merge(kind, id, Math::max);
    }

    long newId(String kind) {
        return lastIds.merge(kind, 1L, Long::sum);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String dateTime(long secs) {
        return DATE_TIME.format(Instant.ofEpochSecond(secs));
    }

    // ---- lookups ------------------------------------------------------------------------------

    JsonObject node(long id, int cid) {
        JsonObject n = nodes.get(id);
        return n != null && cid(n) == cid ? n : null;
    }

    static int cid(JsonObject node) {
        return node.get("category_id").getAsInt();
    }

    static long id(JsonObject node) {
        return node.get("id").getAsLong();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    List<JsonObject> nodesOf(int cid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : nodes.values()) if (cid(n) == cid) list.add(n);
        return list;
    }

    /** A copy of the category's first node under a new id and this title. */
    long addNode(int cid, String title) {
        JsonObject node = nodesOf(cid).get(0).deepCopy();
        long id = Collections.max(nodes.keySet()) + 1;
        node.addProperty("id", id);
        node.addProperty("title", title);
        nodes.put(id, node);
        return id;
    }

    /** Ids in a comma-separated field such as "3001,3004". */
    static List<Long> ids(String text) {
        List<Long> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            String t = part.trim();
            if (t.matches("\\d+")) ids.add(Long.parseLong(t));
        }
        return ids;
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    User userByPhone(String phone) { return find(users, u -> u.phone.equals(phone)); }

    User user(long id) { return find(users, u -> u.id == id); }

    Contact contact(long userId, long id) { return find(contacts, c -> c.id == id && c.userId == userId); }

    Comment comment(long id) { return find(comments, c -> c.id == id); }

    Order order(long id) { return find(orders, o -> o.id == id); }

    boolean hasRelation(long userId, String slug, long nodeId) {
        return find(relations, r -> r.userId == userId && r.nodeId == nodeId && r.slug.equals(slug)) != null;
    }

    int relationCount(String slug, long nodeId) {
        return (int) relations.stream().filter(r -> r.nodeId == nodeId && r.slug.equals(slug)).count();
    }

    int commentCount(long nodeId) {
        return (int) comments.stream().filter(c -> c.nodeId == nodeId).count();
    }

    /** The route a time slot belongs to. */
    long routeOf(long slotId) {
        return nodes.get(slotId).get("itinerary_id").getAsLong();
    }

    /** Seats taken on a time slot by orders that are not cancelled. */
    int seatsTaken(long slotId) {
        return orders.stream().filter(o -> o.slotId == slotId && o.status != 3)
                .mapToInt(o -> o.travellers.size()).sum();
    }

    /** Travellers signed up for a route over all its slots (orders not cancelled). */
    int routeSignups(long routeId) {
        return orders.stream().filter(o -> routeOf(o.slotId) == routeId && o.status != 3)
                .mapToInt(o -> o.travellers.size()).sum();
    }

    List<JsonObject> snapshot(List<Long> contactIds) {
        List<JsonObject> list = new ArrayList<>();
        for (long cid : contactIds) {
            for (Contact c : contacts) {
                if (c.id != cid) continue;
                JsonObject p = new JsonObject();
                p.addProperty("id", c.id);
                p.addProperty("name", c.name);
                p.addProperty("cellphone", c.cellphone);
                p.addProperty("gender", c.gender);
                p.addProperty("id_card", c.idCard);
                p.addProperty("tourist_type", c.touristType);
                list.add(p);
            }
        }
        return list;
    }

    // ---- files --------------------------------------------------------------------------------

    /** URL path of a stored file name: seed names are relative to /uploads/. */
    static String filePath(String name) {
        return name.startsWith("/") ? name : "/uploads/" + name;
    }

    /**
     * A file field as the app reads it: a JSON string holding a JSON array of {"file": path} objects
     * (pdf/video entries keep their "title"). Accepts a name, a list of names or a list of objects.
     */
    static String fileField(JsonElement value) {
        if (value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())) {
            return "";
        }
        JsonArray in = new JsonArray();
        if (value.isJsonArray()) {
            in = value.getAsJsonArray();
        } else {
            in.add(value);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject f = new JsonObject();
            if (e.isJsonObject()) {
                f.addProperty("file", filePath(str(e.getAsJsonObject(), "file")));
                if (e.getAsJsonObject().has("title")) f.addProperty("title", str(e.getAsJsonObject(), "title"));
            } else {
                f.addProperty("file", filePath(e.getAsString()));
            }
            out.add(f);
        }
        return out.size() == 0 ? "" : GSON.toJson(out);
    }

    static String fileField(List<String> names) {
        JsonArray a = new JsonArray();
        names.forEach(a::add);
        return fileField(a);
    }

    static final Set<String> IMAGE_TYPES = Set.of("png", "jpg", "jpeg", "gif", "webp", "bmp");

    static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    /** Reads a data file from the classpath (test resources) or else from stubs/server/data/. */
    static byte[] readData(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) return in.readAllBytes();
            return Files.readAllBytes(Path.of("stubs/server/data", name));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read data file " + name, e);
        }
    }

    /** A served file: uploaded at run time or shipped under data/uploads/; null if absent. */
    Upload file(String urlPath) {
        Upload u = uploads.get(urlPath);
        if (u != null || !urlPath.startsWith("/uploads/") || urlPath.contains("..")) return u;
        String name = urlPath.substring(1);
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) return new Upload(contentType(name), in.readAllBytes());
            Path p = Path.of("stubs/server/data", name);
            return Files.isRegularFile(p) ? new Upload(contentType(name), Files.readAllBytes(p)) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
