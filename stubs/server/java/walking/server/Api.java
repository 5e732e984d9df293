/*
 * Serves a JSON API from a Store: the constructor registers each route as a method, a path regex,
 * a token rule and a handler, and handle tries them in registration order, so the first full match
 * wins. A path known only under another method gives 405, an unknown one 404. Unless the rule is
 * NONE, the access-token query value is looked up in the store's tokens and the user is put on the
 * Request; REQUIRED routes stop with 401 when there is none. Handlers throw 422 or 404 ApiErrors
 * on bad input and return JSON objects, pages of items or Raw bytes.
 */
package walking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import walking.server.BackendServer.ApiError;
import walking.server.BackendServer.Part;
import walking.server.BackendServer.Raw;
import walking.server.BackendServer.Request;
import walking.server.Store.*;

import static walking.server.Store.*;

/** The endpoints: routing, token rules and the work each one does on the {@link Store}. */
final class Api {

    /** Token rule per endpoint (api.md §5): none sent, optional (personalises only), required (401). */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    interface Handler {
        Object handle(Request r, Matcher m);
    }

    private record Route(String method, Pattern path, Auth auth, Handler handler) { }

    private static final List<String> FILE_KEYS = List.of("thumb", "atlas", "avatar", "intro_voice", "pdf",
            "video", "video_thumb", "itinerary_thumb");
    private static final String[] TRAINING_TIMES = {"training_start_time", "training_end_time",
            "enter_start_time", "enter_end_time", "leave_start_time", "leave_end_time"};
    private static final DateTimeFormatter ORDER_DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(Store.ZONE);

    final Store s;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    Api(Store s) {
        this.s = s;
        Auth none = Auth.NONE, opt = Auth.OPTIONAL, req = Auth.REQUIRED;
        // start, account
        add("GET", "/api/fragments.html", none, this::splash);
        add("GET", "/api/passport/is-logged.html", req, this::checkLogin);
        add("POST", "/api/forms/send-sms.html", none, this::sendSms);
        add("POST", "/api/passport/login.html", none, this::login);
        add("POST", "/api/passport/register.html", none, this::register);
        add("POST", "/api/passport/find-password.html", none, this::findPassword);
        add("POST", "/api/user/reset-password.html", req, this::resetPassword);
        add("POST", "/api/passport/logout.html", req, this::logout);
        add("POST", "/api/user/bind.html", req, this::bind);
        add("GET", "/api/user/profile.html", req, this::profile);
        add("POST", "/api/user/profile.html", req, this::updateProfile);
        add("POST", "/api/forms/upload.html", req, this::upload);
        add("GET", "/api/config.html", none, this::config);
        add("GET", "/api/reminder.html", none, this::reminder);
        // content
        add("GET", "/api/nodes.html", opt, this::nodeList);
        add("GET", "/api/search.html", opt, this::search);
        add("GET", "/api/nodes/(\\d+)\\.html", opt, this::nodeDetail);
        add("POST", "/api/histories.html", req, this::recordHistory);
        add("GET", "/api/histories.html", req, this::historyList);
        add("DELETE", "/api/histories/batch-delete.html", req, this::clearHistory);
        // relations, comments, messages
        add("POST", "/api/relation/operation.html", req, this::relationOperation);
        add("GET", "/api/relation/list.html", req, this::relationList);
        add("GET", "/api/comments.html", opt, this::commentList);
        add("POST", "/api/comments.html", req, this::sendComment);
        add("POST", "/api/comments/relation.html", req, this::commentRelation);
        add("GET", "/api/user/comment.html", req, this::myComments);
        add("GET", "/api/messages/count.html", req, this::messageCount);
        add("GET", "/api/messages.html", req, this::messageList);
        add("POST", "/api/messages/status.html", req, this::setRead);
        add("GET", "/api/messages/(\\d+)\\.html", req, this::messageDetail);
        // route orders, travellers, check-in
        add("POST", "/api/forms.html", req, this::form);
        add("DELETE", "/api/order-cancel.html", req, this::cancelOrder);
        add("GET", "/api/contacts.html", req, this::contacts);
        add("POST", "/api/contacts.html", req, this::addContact);
        add("PUT", "/api/contacts/(\\d+)\\.html", req, this::modifyContact);
        add("DELETE", "/api/contacts/(\\d+)\\.html", req, this::deleteContact);
        // files and the pages the _links point at
        add("GET", "/uploads/.+", none, this::file);
        add("GET", "/pages/(\\d+)\\.html", none, this::page);
    }

    private void add(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), auth, handler));
    }

    Object handle(Request r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            if (route.auth != Auth.NONE) {
                Long userId = s.tokens.get(r.q("access-token"));
                r.user = userId == null ? null : s.user(userId);
                if (route.auth == Auth.REQUIRED && r.user == null) {
                    throw new ApiError(401, "Unauthorized", "登录过期，请重新登录");
                }
            }
            return route.handler.handle(r, m);
        }
        throw pathKnown ? new ApiError(405, "Method Not Allowed", "不支持的请求方法")
                : new ApiError(404, "Not Found", "接口不存在");
    }

    // ---- small helpers --------------------------------------------------------------------------

    private static ApiError invalid(String message) {
        return new ApiError(422, "Data Validation Failed", message);
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, "Not Found", message);
    }

    /** The {status:1,name,message} envelope. */
    private static JsonObject ok(Object message) {
        return obj("status", 1, "name", "Success", "message", message);
    }

    /** Builds a JSON object from name/value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** The number in a parameter or field, or null when it is missing or not a number. */
    private static Double decimalOrNull(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double decimal(String text, String what) {
        Double d = decimalOrNull(text);
        if (d == null) throw invalid(what + "无效");
        return d;
    }

    private static long number(String text, String what) {
        if (!text.trim().matches("\\d{1,15}")) throw invalid(what + "无效");
        return Long.parseLong(text.trim());
    }

    private static int intOr(String text, int fallback) {
        return text.trim().matches("-?\\d{1,9}") ? Integer.parseInt(text.trim()) : fallback;
    }

    private static long longField(JsonObject o, String key) {
        return str(o, key).trim().matches("\\d{1,15}") ? Long.parseLong(str(o, key).trim()) : -1;
    }

    private static JsonObject links(String href) {
        return obj("self", obj("href", href));
    }

    /** A Yii-style page of items; a page past the end is clamped to the last page, as Yii does. */
    private static JsonObject page(Request r, List<? extends JsonElement> all, int defaultPerPage) {
        int perPage = Math.max(1, Math.min(50, intOr(r.q("per-page"), defaultPerPage)));
        return page(r, all, perPage, intOr(r.q("page"), 1));
    }

    /** Everything on one page (endpoints the app reads without paging). */
    private static JsonObject whole(Request r, List<? extends JsonElement> all) {
        return page(r, all, Math.max(1, all.size()), 1);
    }

    private static JsonObject page(Request r, List<? extends JsonElement> all, int perPage, int page) {
        int total = all.size();
        int pageCount = (total + perPage - 1) / perPage;
        page = Math.max(1, Math.min(page, Math.max(pageCount, 1)));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) items.add(all.get(i));
        JsonObject linkSet = obj("self", obj("href", pageLink(r, page)));
        if (page < pageCount) linkSet.add("next", obj("href", pageLink(r, page + 1)));
        linkSet.add("last", obj("href", pageLink(r, Math.max(pageCount, 1))));
        return obj("items", items, "_links", linkSet,
                "_meta", obj("totalCount", total, "pageCount", pageCount, "currentPage", page, "perPage", perPage));
    }

    private static String pageLink(Request r, int page) {
        StringBuilder q = new StringBuilder();
        for (String pair : r.rawQuery.split("&")) {
            String name = pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair;
            if (!pair.isEmpty() && !name.equals("page") && !name.equals("access-token")) q.append(pair).append('&');
        }
        return r.base() + r.path + "?" + q + "page=" + page;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- start, version, reminder ---------------------------------------------------------------

    private Object splash(Request r, Matcher m) {
        JsonArray pages = new JsonArray();
        if (r.q("slug").equals("startPage")) {
            for (JsonElement e : s.splash) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("thumb", Store.fileField(p.get("thumb")));
                pages.add(p);
            }
        }
        return new Raw("application/json; charset=UTF-8", Store.GSON.toJson(pages).getBytes(StandardCharsets.UTF_8));
    }

    private Object config(Request r, Matcher m) {
        if (!r.q("slug").equals("custom")) throw notFound("配置不存在");
        return s.version.deepCopy();
    }

    private Object reminder(Request r, Matcher m) {
        return obj("training", String.valueOf(s.nodesOf(TRAINING).size()),
                "itinerary", String.valueOf(s.nodesOf(ROUTE).size()),
                "building", String.valueOf(s.nodesOf(BUILDING).size()),
                "activity", String.valueOf(s.nodesOf(ARTICLE).size()),
                "news", String.valueOf(s.nodesOf(Store.NOTICE).size()));
    }

    // ---- account --------------------------------------------------------------------------------

    private static String phone(String text) {
        String phone = text.trim();
        if (!phone.matches("1\\d{10}")) throw invalid("手机号格式不正确");
        return phone;
    }

    private static void checkPassword(String password, String repeat) {
        if (password.length() < 6) throw invalid("密码至少 6 位");
        if (!password.equals(repeat)) throw invalid("两次输入的密码不一致");
    }

    /** Checks and uses up the SMS code last sent to the phone for this purpose. */
    private void useCode(String phone, String code, String type) {
        SmsCode sent = s.smsCodes.get(phone);
        if (sent == null || sent.expires < Store.now() || !sent.type.equals(type) || !sent.code.equals(code.trim())) {
            throw invalid("验证码错误或已过期");
        }
        s.smsCodes.remove(phone);
    }

    private JsonObject account(User u) {
        return obj("id", u.id, "account", u.phone);
    }

    private Object sendSms(Request r, Matcher m) {
        String phone = phone(r.f("account"));
        String type = r.f("type");
        if (!type.equals("register") && !type.equals("reset")) throw invalid("验证码类型无效");
        User u = s.userByPhone(phone);
        if (type.equals("register") && u != null) throw invalid("该手机号已注册");
        if (type.equals("reset") && u == null) throw invalid("该手机号未注册");
        SmsCode code = new SmsCode();
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.type = type;
        code.expires = Store.now() + 600;
        s.smsCodes.put(phone, code);
        BackendServer.recordSms(phone, type, code.code);
        return ok("验证码已发送");
    }

    private Object register(Request r, Matcher m) {
        String phone = phone(r.f("account"));
        if (s.userByPhone(phone) != null) throw invalid("该手机号已注册");
        checkPassword(r.f("password"), r.f("password_repeat"));
        useCode(phone, r.f("captcha"), "register");
        User u = new User();
        u.id = s.newId("user");
        u.phone = phone;
        u.password = r.f("password");
        for (String key : Store.PROFILE_KEYS) u.profile.put(key, "");
        u.profile.put("nickname", "用户" + phone.substring(7));
        u.profile.put("gender", "secrecy");
        s.users.add(u);
        return ok(account(u));
    }

    private Object findPassword(Request r, Matcher m) {
        String phone = phone(r.f("account"));
        User u = s.userByPhone(phone);
        if (u == null) throw invalid("该手机号未注册");
        checkPassword(r.f("password"), r.f("password_repeat"));
        useCode(phone, r.f("captcha"), "reset");
        u.password = r.f("password");
        return ok(account(u));
    }

    private Object login(Request r, Matcher m) {
        User u = s.userByPhone(r.f("account").trim());
        if (u == null || !u.password.equals(r.f("password"))) throw invalid("手机号或密码错误");
        String token = randomHex(16);
        s.tokens.put(token, u.id);
        JsonObject message = account(u);
        message.addProperty("access_token", token);
        return ok(message);
    }

    private Object checkLogin(Request r, Matcher m) {
        return ok(account(r.user));
    }

    private Object resetPassword(Request r, Matcher m) {
        if (!r.user.password.equals(r.f("password_old"))) throw invalid("原密码错误");
        checkPassword(r.f("password"), r.f("password_repeat"));
        r.user.password = r.f("password");
        return ok(account(r.user));
    }

    private Object logout(Request r, Matcher m) {
        s.tokens.remove(r.q("access-token"));
        return ok("已退出登录");
    }

    private Object bind(Request r, Matcher m) {
        if (!r.f("action").equals("bind")) throw invalid("action 须为 bind");
        String phone = phone(r.f("account"));
        User owner = s.userByPhone(phone);
        if (owner != null && owner != r.user) throw invalid("该手机号已被绑定");
        useCode(phone, r.f("captcha"), "register");
        r.user.phone = phone;
        return ok(account(r.user));
    }

    private JsonObject profileOf(User u) {
        JsonObject p = new JsonObject();
        for (String key : Store.PROFILE_KEYS) {
            String value = u.profile.getOrDefault(key, "");
            p.addProperty(key, key.equals("avatar") ? Store.fileField(new JsonPrimitive(value)) : value);
        }
        return p;
    }

    private Object profile(Request r, Matcher m) {
        return obj("userProfile", profileOf(r.user));
    }

    /** Serves both setUserInfo and setSignUserInfo: changes whichever profile fields were sent. */
    private Object updateProfile(Request r, Matcher m) {
        Map<String, String> changes = new LinkedHashMap<>();
        for (String key : Store.PROFILE_KEYS) if (r.form.containsKey(key)) changes.put(key, r.form.get(key).trim());
        if (changes.isEmpty()) throw invalid("没有可修改的资料");
        String gender = changes.get("gender");
        if (gender != null && !List.of("male", "female", "secrecy").contains(gender)) throw invalid("性别无效");
        if ("".equals(changes.get("nickname"))) throw invalid("昵称不能为空");
        String avatar = changes.get("avatar");
        if (avatar != null && !avatar.isEmpty() && s.file(avatar) == null) throw invalid("头像文件不存在");
        r.user.profile.putAll(changes);
        return ok(obj("userProfile", profileOf(r.user)));
    }

    private static String extension(String filename) {
        return filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    private Object upload(Request r, Matcher m) {
        String folder = r.form.getOrDefault("folderName", "files").trim();
        if (!folder.matches("[A-Za-z0-9_-]{1,32}")) throw invalid("folderName 无效");
        List<Part> files = new ArrayList<>();
        for (Part p : r.parts) if (p.name().equals("UploadForm[file]")) files.add(p);
        if (files.isEmpty()) throw invalid("请选择要上传的文件");
        boolean imagesOnly = r.q("type").equals("image");
        for (Part p : files) {
            if (p.data().length == 0 || (imagesOnly && !Store.IMAGE_TYPES.contains(extension(p.filename())))) {
                throw invalid("只能上传图片文件: " + p.filename());
            }
        }
        JsonArray stored = new JsonArray();
        for (Part p : files) {
            String ext = extension(p.filename()).isEmpty() ? "bin" : extension(p.filename());
            String path = "/uploads/" + folder + "/" + randomHex(8) + "." + ext;
            s.uploads.put(path, new Store.Upload(Store.contentType(path), p.data()));
            stored.add(obj("file", path));
        }
        return obj("files", stored);
    }

    // ---- nodes: lists, search, details ----------------------------------------------------------

    private Object nodeList(Request r, Matcher m) {
        int cid = intOr(r.q("cid"), -1);
        if (!s.categories.containsKey(cid)) throw invalid("栏目 cid 无效");
        return page(r, render(select(s.nodesOf(cid), r), r), 20);
    }

    /** Building search (mid=10 is the building model). */
    private Object search(Request r, Matcher m) {
        if (!r.q("mid").equals("10")) throw invalid("模型 mid 无效");
        return page(r, render(select(s.nodesOf(BUILDING), r), r), 20);
    }

    private Object nodeDetail(Request r, Matcher m) {
        JsonObject n = s.nodes.get(number(m.group(1), "id"));
        if (n == null || (!r.q("cid").isEmpty() && !r.q("cid").equals(String.valueOf(Store.cid(n))))) {
            throw notFound("内容不存在");
        }
        if (n.has("views")) n.addProperty("views", n.get("views").getAsLong() + 1);
        return render(n, r);
    }

    /** Applies searches[...], geographic[...] and order[...] of the query. */
    private List<JsonObject> select(List<JsonObject> nodes, Request r) {
        Double lat = decimalOrNull(r.q("geographic[lat]")), lng = decimalOrNull(r.q("geographic[lng]"));
        Double km = decimalOrNull(r.q("geographic[distance]"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : nodes) {
            if (!matches(n, r)) continue;
            if (lat != null && lng != null && km != null) {
                Double nLat = decimalOrNull(str(n, "lat")), nLng = decimalOrNull(str(n, "lng"));
                if (nLat == null || nLng == null || metres(lat, lng, nLat, nLng) > km * 1000) continue;
            }
            out.add(n);
        }
        Comparator<JsonObject> order = null;
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (e.getKey().startsWith("order[") && e.getKey().endsWith("]")) {
                String field = e.getKey().substring(6, e.getKey().length() - 1);
                order = byField(field);
                if (!e.getValue().equalsIgnoreCase("asc")) {   // "desc"
                    order = order.reversed();
                }
                break;
            }
        }
        if (order == null && lat != null && lng != null && km != null) {
            order = Comparator.comparingDouble(n -> metres(lat, lng,
                    Double.parseDouble(str(n, "lat")), Double.parseDouble(str(n, "lng"))));
        }
        out.sort(order == null ? Comparator.comparingLong(Store::id) : order.thenComparing(Store::id));
        return out;
    }

    private static Comparator<JsonObject> byField(String field) {
        return (a, b) -> {
            Double x = decimalOrNull(str(a, field)), y = decimalOrNull(str(b, field));
            return x != null && y != null ? Double.compare(x, y) : str(a, field).compareTo(str(b, field));
        };
    }

    private static boolean matches(JsonObject n, Request r) {
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            String key = e.getKey(), value = e.getValue().trim();
            if (!key.startsWith("searches[") || !key.endsWith("]") || value.isEmpty()) continue;
            String field = key.substring(9, key.length() - 1);
            switch (field) {
                case "buildingcategory_id": case "batch": case "itinerary_id": case "is_push":
                    if (!Store.ids(value).contains(longField(n, field))) return false;
                    break;
                case "buildingcategories_id":
                    if (Collections.disjoint(Store.ids(value), Store.ids(str(n, field)))) return false;
                    break;
                case "start_time":                 // the app sends milliseconds
                    long from = number(value, "start_time");
                    if (from > 100_000_000_000L) from /= 1000;
                    if (longField(n, "start_time") < from) return false;
                    break;
                default:                           // title, address, number, content: substring match
                    if (!str(n, field).toLowerCase().contains(value.toLowerCase())) return false;
            }
        }
        return true;
    }

    private List<JsonObject> render(List<JsonObject> nodes, Request r) {
        return nodes.stream().map(n -> render(n, r)).toList();
    }

    private static JsonElement info(JsonObject node) {
        return node == null ? JsonNull.INSTANCE : obj("id", Store.id(node), "title", str(node, "title"));
    }

    /** A node as the app reads it: file fields as file-array text, counts, relations, expands. */
    private JsonObject render(JsonObject n, Request r) {
        int cid = Store.cid(n);
        long id = Store.id(n);
        JsonObject o = n.deepCopy();
        for (String key : List.of("leader", "seats", "starts_in_hours", "schedule_hours", "sign_range_m")) {
            o.remove(key);                               // seed-only fields
        }
        for (String key : FILE_KEYS) if (o.has(key)) o.addProperty(key, Store.fileField(n.get(key)));
        o.add("_links", links(r.base() + "/pages/" + id + ".html?sid=1989"));
        List<String> slugs = Store.SLUGS.get(cid);
        if (slugs != null) {
            JsonObject counts = new JsonObject(), mine = new JsonObject();
            for (String slug : slugs) {
                counts.addProperty(slug, s.relationCount(slug, id));
                mine.addProperty(slug, r.user != null && s.hasRelation(r.user.id, slug, id));
            }
            o.add("count_user_relations", counts);
            o.add("_userRelations", mine);
            o.addProperty("commentCount", String.valueOf(s.commentCount(id)));
        }
        switch (cid) {
            case BUILDING:
                o.add("buildingcategoryInfo", info(s.node(longField(n, "buildingcategory_id"), AREA)));
                o.add("categoryInfo", obj("id", cid, "title", s.categories.get(cid)));
                JsonArray types = new JsonArray();
                for (long t : Store.ids(str(n, "buildingcategories_id"))) {
                    JsonObject type = s.node(t, TYPE);
                    if (type != null) types.add(info(type));
                }
                o.add("buildingcategoriesList", types);
                break;
            case ARTICLE:
                JsonArray routes = new JsonArray();
                for (long rid : Store.ids(str(n, "itinerary_ids"))) {
                    JsonObject route = s.node(rid, ROUTE);
                    if (route != null) {
                        routes.add(obj("id", rid, "title", str(route, "title"), "s_title", str(route, "s_title"),
                                "total_number", s.routeSignups(rid), "thumb", Store.fileField(route.get("thumb"))));
                    }
                }
                o.add("itinerariesList", routes);
                break;
            case ROUTE:
                o.addProperty("total_number", s.routeSignups(id));
                JsonArray buildings = new JsonArray();
                for (long bid : Store.ids(str(n, "building_ids"))) {
                    JsonObject b = s.node(bid, BUILDING);
                    if (b != null) {
                        buildings.add(obj("id", bid, "title", str(b, "title"), "s_title", str(b, "s_title"),
                                "atlas", Store.fileField(b.get("atlas")), "lng", str(b, "lng"), "lat", str(b, "lat"),
                                "score", b.get("score"), "thumb", Store.fileField(b.get("thumb"))));
                    }
                }
                o.add("buildingsList", buildings);
                for (String list : List.of("tour_itinerary", "tips")) if (!o.has(list)) o.add(list, new JsonArray());
                break;
            case TYPE:
            case AREA:
                String field = cid == TYPE ? "buildingcategories_id" : "buildingcategory_id";
                int count = 0;
                for (JsonObject b : s.nodesOf(BUILDING)) count += Store.ids(str(b, field)).contains(id) ? 1 : 0;
                o.addProperty("building_count", count);
                break;
            case SLOT:
                long start = n.get("start_time").getAsLong();
                int seats = n.get("seats").getAsInt();
                o.addProperty("start_time", Store.MINUTE.format(Instant.ofEpochSecond(start)));
                o.addProperty("title", Store.MINUTE.format(Instant.ofEpochSecond(start)) + " 出发");
                o.addProperty("number", seats);
                o.addProperty("number_surplus", Math.max(0, seats - s.seatsTaken(id)));
                break;
            case TRAINING:
                renderTraining(o, n, r);
                break;
            default:
                break;
        }
        return o;
    }

    /** Absolute times (secs) of a training: start, end, enter start/end, leave start/end. */
    private long[] schedule(JsonObject training) {
        JsonArray hours = training.getAsJsonArray("schedule_hours");
        long[] t = new long[TRAINING_TIMES.length];
        for (int i = 0; i < t.length; i++) t[i] = s.startHour + hours.get(i).getAsLong() * 3600;
        return t;
    }

    private static boolean inSignRange(JsonObject training, Double lat, Double lng) {
        Double tLat = decimalOrNull(str(training, "lat")), tLng = decimalOrNull(str(training, "lng"));
        return lat != null && lng != null && tLat != null && tLng != null
                && metres(lat, lng, tLat, tLng) <= longField(training, "sign_range_m");
    }

    private void renderTraining(JsonObject o, JsonObject n, Request r) {
        long[] t = schedule(n);
        long now = Store.now();
        for (int i = 0; i < t.length; i++) o.addProperty(TRAINING_TIMES[i], Store.dateTime(t[i]));
        o.addProperty("isEnd", now > t[1]);
        o.addProperty("serverTimeStamp", now);
        o.addProperty("inSignRange", inSignRange(n, decimalOrNull(r.q("geographic[lat]")),
                decimalOrNull(r.q("geographic[lng]"))));
        SignRecord rec = r.user == null ? null : s.signs.get(r.user.id + ":" + Store.id(n));
        boolean entered = rec != null && !rec.enterTime.isEmpty(), left = rec != null && !rec.leaveTime.isEmpty();
        o.add("_userRelations", obj("enterTraining", entered, "leaveTraining", left));
        o.add("signInfo", rec == null ? JsonNull.INSTANCE : obj(
                "is_enter", entered ? "是" : "否", "is_leave", left ? "是" : "否",
                "enter_time", rec.enterTime, "leave_time", rec.leaveTime,
                "enter_lat", rec.enterLat, "enter_lng", rec.enterLng,
                "leave_lat", rec.leaveLat, "leave_lng", rec.leaveLng));
    }

    /** The HTML page a node's _links.self points at (articles and notices load it in a WebView). */
    private Object page(Request r, Matcher m) {
        JsonObject n = s.nodes.get(number(m.group(1), "id"));
        if (n == null) throw notFound("页面不存在");
        String title = str(n, "title").replace("&", "&amp;").replace("<", "&lt;");
        String body = str(n, n.has("content") ? "content" : "introduce");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object file(Request r, Matcher m) {
        Store.Upload f = s.file(r.path);
        if (f == null) throw notFound("文件不存在");
        return new Raw(f.contentType(), f.data());
    }

    // ---- history --------------------------------------------------------------------------------

    private static int modelId(int cid) {
        return cid == BUILDING ? 10 : cid == ROUTE ? 11 : 13;
    }

    /** Recorded by data_id: the article screen sends category_id "192" for articles, so the node decides. */
    private Object recordHistory(Request r, Matcher m) {
        number(r.f("category_id"), "category_id");
        JsonObject n = s.nodes.get(number(r.f("data_id"), "data_id"));
        if (n == null || !List.of(ARTICLE, BUILDING, ROUTE).contains(Store.cid(n))) throw notFound("内容不存在");
        long nodeId = Store.id(n);
        s.histories.removeIf(h -> h.userId == r.user.id && h.nodeId == nodeId);
        History h = new History();
        h.userId = r.user.id;
        h.nodeId = nodeId;
        h.time = Store.now();
        s.histories.add(h);
        return ok("已记录");
    }

    private Object historyList(Request r, Matcher m) {
        List<History> mine = new ArrayList<>();
        for (History h : s.histories) if (h.userId == r.user.id) mine.add(0, h);    // newest first
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (History h : mine) {
            JsonObject n = s.nodes.get(h.nodeId);
            int cid = Store.cid(n);
            days.computeIfAbsent(Store.DATE.format(Instant.ofEpochSecond(h.time)), d -> new JsonArray())
                    .add(obj("id", h.nodeId, "model_id", modelId(cid), "category_id", cid,
                            "title", str(n, "title"), "sub_title", str(n, "s_title"),
                            "thumb", Store.fileField(n.get("thumb")), "create_time", h.time,
                            "buildingcategoryInfo", cid == BUILDING
                                    ? info(s.node(longField(n, "buildingcategory_id"), AREA)) : null));
        }
        List<JsonObject> groups = new ArrayList<>();
        days.forEach((day, items) -> groups.add(obj("create_time", day, "items", items)));
        return whole(r, groups);
    }

    private Object clearHistory(Request r, Matcher m) {
        s.histories.removeIf(h -> h.userId == r.user.id);
        return ok("已清空");
    }

    // ---- relations (praise, collection) -----------------------------------------------------------

    private static Integer slugCategory(String slug) {
        for (Map.Entry<Integer, List<String>> e : SLUGS.entrySet()) if (e.getValue().contains(slug)) return e.getKey();
        return null;
    }

    private Object relationOperation(Request r, Matcher m) {
        String slug = r.q("slug");
        Integer cid = slugCategory(slug);
        if (cid == null) throw invalid("slug 无效");
        String action = r.f("action");
        if (!action.equals("relation") && !action.equals("unRelation")) {
            throw invalid("action 须为 relation 或 unRelation");
        }
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(Store.ids(r.f("ids"))));   // "4,9," allowed
        if (ids.isEmpty()) throw invalid("ids 不能为空");
        for (long id : ids) if (s.node(id, cid) == null) throw notFound("内容不存在: " + id);
        for (long id : ids) {
            boolean has = s.hasRelation(r.user.id, slug, id);
            if (action.equals("relation") && !has) {
                Relation rel = new Relation();
                rel.userId = r.user.id;
                rel.slug = slug;
                rel.nodeId = id;
                rel.time = Store.now();
                s.relations.add(rel);
            } else if (action.equals("unRelation") && has) {
                s.relations.removeIf(x -> x.userId == r.user.id && x.nodeId == id && x.slug.equals(slug));
            }
        }
        return ok("操作成功");
    }

    private Object relationList(Request r, Matcher m) {
        String slug = r.q("slug");
        if (slug.equals("signupLine")) return myRoutes(r);
        Integer cid = slugCategory(slug);
        if (cid == null) throw invalid("slug 无效");
        List<JsonObject> nodes = new ArrayList<>();
        for (Relation rel : s.relations) {
            JsonObject n = s.node(rel.nodeId, cid);
            if (rel.userId == r.user.id && rel.slug.equals(slug) && n != null) nodes.add(0, n);   // newest first
        }
        return page(r, render(nodes, r), 20);
    }

    // ---- comments -------------------------------------------------------------------------------

    private JsonObject author(long userId) {
        User u = s.user(userId);
        String avatar = u == null ? "" : u.profile.getOrDefault("avatar", "");
        return obj("nickname", u == null ? "" : u.profile.getOrDefault("nickname", ""),
                "avatar", Store.fileField(new JsonPrimitive(avatar)));
    }

    private JsonObject commentItem(Comment c, Request r) {
        return obj("id", c.id, "data_id", c.dataId, "category_id", c.categoryId, "content", c.content,
                "atlas", Store.fileField(c.atlas), "score", c.score, "count_like", c.countLike,
                "create_time", c.createTime, "userProfile", author(c.userId),
                "_userRelations", obj("like", r.user != null && s.hasRelation(r.user.id, "like", c.id)));
    }

    /** Likes a comment or takes the like back: slug "like", the key of the comment's _userRelations. */
    private Object commentRelation(Request r, Matcher m) {
        if (!r.q("slug").equals("like")) throw invalid("slug 无效");
        Comment c = s.comment(number(r.f("id"), "id"));
        if (c == null) throw notFound("评论不存在");
        String action = r.f("action");
        if (!action.equals("relation") && !action.equals("unRelation")) {
            throw invalid("action 须为 relation 或 unRelation");
        }
        boolean has = s.hasRelation(r.user.id, "like", c.id);
        if (action.equals("relation") && !has) {
            Relation rel = new Relation();
            rel.userId = r.user.id;
            rel.slug = "like";
            rel.nodeId = c.id;
            rel.time = Store.now();
            s.relations.add(rel);
            c.countLike++;
        } else if (action.equals("unRelation") && has) {
            s.relations.removeIf(x -> x.userId == r.user.id && x.nodeId == c.id && x.slug.equals("like"));
            c.countLike--;
        }
        return ok("操作成功");
    }

    /** Sorts by order[count_like] or order[create_time] (newest first by default). */
    private static Comparator<Comment> commentOrder(Request r) {
        Comparator<Comment> byTime = Comparator.comparingLong((Comment c) -> c.createTime).thenComparingLong(c -> c.id);
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (e.getKey().equals("order[count_like]") || e.getKey().equals("order[create_time]")) {
                Comparator<Comment> c = e.getKey().equals("order[count_like]")
                        ? Comparator.comparingInt((Comment x) -> x.countLike) : byTime;
                c = e.getValue().equalsIgnoreCase("asc") ? c : c.reversed();
                return c.thenComparing(byTime.reversed());
            }
        }
        return byTime.reversed();
    }

    private Object commentList(Request r, Matcher m) {
        String dataId = r.q("searches[data_id]").trim(), category = r.q("searches[category_id]").trim();
        return page(r, s.comments.stream()
                .filter(c -> dataId.isEmpty() || dataId.equals(c.dataId) || dataId.equals(String.valueOf(c.nodeId)))
                .filter(c -> category.isEmpty() || category.equals(String.valueOf(c.categoryId)))
                .sorted(commentOrder(r)).map(c -> commentItem(c, r)).toList(), 20);
    }

    /**
     * Stores a comment on a node. A finished route order's screen sends category 190 with the
     * order id as data_id; such a comment is about the order's route.
     */
    private Object sendComment(Request r, Matcher m) {
        int category = (int) number(r.f("category_id"), "category_id");
        String dataId = r.f("data_id").trim();
        JsonObject node = s.node(number(dataId, "data_id"), category);
        if (node == null && category == ROUTE) {
            Order o = s.order(number(dataId, "data_id"));
            if (o != null && o.userId == r.user.id) {
                node = s.nodes.get(s.routeOf(o.slotId));
            }
        }
        if (node == null) throw notFound("评论的内容不存在");
        String content = r.f("content").trim();
        if (content.isEmpty()) throw invalid("请输入评论内容");
        double score = r.f("score").isBlank() ? 0 : decimal(r.f("score"), "score");
        if (score < 0 || score > 5 || (category == BUILDING && score <= 0)) throw invalid("评分须为 1 到 5");
        List<String> atlas = new ArrayList<>();
        for (String path : r.f("atlas").split(",")) {
            if (!path.isBlank()) {
                if (s.file(path.trim()) == null) throw invalid("图片不存在: " + path.trim());
                atlas.add(path.trim());
            }
        }
        Comment c = new Comment();
        c.id = s.newId("comment");
        c.userId = r.user.id;
        c.nodeId = Store.id(node);
        c.dataId = dataId;
        c.categoryId = Store.cid(node);
        c.content = content;
        c.atlas = atlas;
        c.score = score;
        c.createTime = Store.now();
        s.comments.add(c);
        return ok(obj("id", c.id));
    }

    private Object myComments(Request r, Matcher m) {
        String category = r.q("searches[category_id]").trim();
        List<JsonObject> items = new ArrayList<>();
        for (Comment c : s.comments.stream().filter(c -> c.userId == r.user.id)
                .filter(c -> category.isEmpty() || category.equals(String.valueOf(c.categoryId)))
                .sorted(commentOrder(r)).toList()) {
            JsonObject n = s.nodes.get(c.nodeId);
            int cid = Store.cid(n);
            JsonObject detail = obj("id", c.nodeId, "title", str(n, "title"),
                    "content", str(n, n.has("content") ? "content" : "introduce"),
                    "atlas", Store.fileField(n.get("atlas")), "action", str(n, "action"),
                    "score", n.has("score") ? n.get("score") : new JsonPrimitive(0),
                    "buildingcategoryInfo", cid == BUILDING
                            ? info(s.node(longField(n, "buildingcategory_id"), AREA)) : null);
            JsonObject item = commentItem(c, r);
            item.addProperty("count_like", String.valueOf(c.countLike));
            item.add("category", obj("id", cid, "title", s.categories.get(cid)));
            item.add("dataDetail", detail);
            items.add(item);
        }
        return page(r, items, 20);
    }

    // ---- messages -------------------------------------------------------------------------------

    /** A route sign-up message for the order's owner, reporting the order's new status. */
    private void addSignupMessage(Order o) {
        Message msg = new Message();
        msg.id = s.newId("message");
        msg.userId = o.userId;
        msg.type = "signup";
        msg.orderId = o.id;
        msg.signupStatus = o.status;
        msg.createTime = Store.now();
        s.messages.add(msg);
    }

    /** A message; the list shows the comment time as a date string, the detail as seconds. */
    private JsonObject messageItem(Message msg, boolean inList) {
        JsonObject data;
        if (msg.type.equals("msg")) {
            Comment c = s.comment(msg.commentId);      // comments are never deleted
            data = obj("userInfo", author(c.userId), "commentInfo", obj("id", c.id, "data_id", c.dataId,
                            "content", c.content, "atlas", Store.fileField(c.atlas),
                            "create_time", inList ? Store.dateTime(c.createTime) : c.createTime,
                            "score", c.score, "count_like", c.countLike));
        } else {
            Order o = s.order(msg.orderId);
            JsonObject route = o == null ? new JsonObject()
                    : s.nodes.get(s.routeOf(o.slotId));
            data = obj("signup_status", msg.signupStatus, "order_id", msg.orderId,
                    "itinerary_id", route.has("id") ? route.get("id") : new JsonPrimitive(0),
                    "itinerary_title", str(route, "title"), "itinerary_s_title", str(route, "s_title"),
                    "itinerary_introduce", str(route, "introduce"),
                    "itinerary_thumb", Store.fileField(route.get("thumb")));
        }
        return obj("id", msg.id, "type", msg.type, "is_read", msg.isRead, "create_time", msg.createTime, "data", data);
    }

    private Object messageList(Request r, Matcher m) {
        String type = r.q("searches[type]").trim();
        Comparator<Message> byTime = Comparator.comparingLong((Message x) -> x.createTime).thenComparingLong(x -> x.id);
        return page(r, s.messages.stream()
                .filter(msg -> msg.userId == r.user.id && (type.isEmpty() || type.equals(msg.type)))
                .sorted(r.q("order[create_time]").equalsIgnoreCase("asc") ? byTime : byTime.reversed())
                .map(msg -> messageItem(msg, true)).toList(), 20);
    }

    /** Unread counts per type as strings; "" when there are none (the app shows any non-empty badge). */
    private Object messageCount(Request r, Matcher m) {
        int isRead = intOr(r.q("is_read"), 0);
        JsonObject counts = new JsonObject();
        for (String type : List.of("msg", "signup")) {
            long n = s.messages.stream()
                    .filter(x -> x.userId == r.user.id && x.isRead == isRead && x.type.equals(type)).count();
            counts.addProperty(type, n == 0 ? "" : String.valueOf(n));
        }
        return counts;
    }

    private Object setRead(Request r, Matcher m) {
        List<Long> ids = Store.ids(r.f("ids"));
        int changed = 0;
        for (Message msg : s.messages) {
            if (msg.userId == r.user.id && ids.contains(msg.id)) {
                msg.isRead = 1;
                changed++;
            }
        }
        if (changed == 0) throw notFound("消息不存在");
        return ok("已读");
    }

    private Object messageDetail(Request r, Matcher m) {
        long id = number(m.group(1), "id");
        for (Message msg : s.messages) if (msg.id == id && msg.userId == r.user.id) return messageItem(msg, false);
        throw notFound("消息不存在");
    }

    // ---- route orders -----------------------------------------------------------------------------

    private Object form(Request r, Matcher m) {
        switch (r.q("mid")) {
            case "14": return applyRoute(r);
            case "17": return sign(r);
            default: throw invalid("表单 mid 无效");
        }
    }

    private Object applyRoute(Request r) {
        JsonObject slot = s.node(number(r.f("traveltime_id"), "traveltime_id"), SLOT);
        if (slot == null) throw notFound("班次不存在");
        if (slot.get("start_time").getAsLong() < Store.now()) throw invalid("该班次已出发");
        String[] contact = r.f("contact").split(",", -1);
        if (contact.length != 2 || contact[0].isBlank() || contact[1].isBlank()) {
            throw invalid("请填写联系人和手机号");
        }
        List<Long> persons = new ArrayList<>(new LinkedHashSet<>(Store.ids(r.f("traveling_person"))));
        if (persons.isEmpty()) throw invalid("请选择出行人");
        for (long id : persons) if (s.contact(r.user.id, id) == null) throw invalid("出行人不存在: " + id);
        long slotId = Store.id(slot);
        if (s.seatsTaken(slotId) + persons.size() > slot.get("seats").getAsInt()) throw invalid("名额不足");
        Order o = new Order();
        o.id = s.newId("order");
        o.userId = r.user.id;
        o.slotId = slotId;
        o.status = 0;
        o.contact = contact[0].trim() + "," + contact[1].trim();
        o.travellerIds = persons;
        o.travellers = s.snapshot(persons);
        o.createTime = Store.now();
        s.orders.add(o);
        addSignupMessage(o);
        return ok(obj("id", o.id, "number", orderNumber(o)));
    }

    private static String orderNumber(Order o) {
        return "WK" + ORDER_DAY.format(Instant.ofEpochSecond(o.createTime)) + o.id;
    }

    private JsonObject orderItem(Order o) {
        JsonObject slot = s.nodes.get(o.slotId);
        JsonObject route = s.nodes.get(s.routeOf(o.slotId));
        JsonObject leader = route.has("leader") ? route.getAsJsonObject("leader") : new JsonObject();
        JsonArray persons = new JsonArray();
        o.travellers.forEach(p -> persons.add(p.deepCopy()));
        return obj("id", o.id, "number", orderNumber(o), "status", o.status, "create_time", o.createTime,
                "contact", o.contact, "itinerary_id", Store.id(route), "traveltime_id", o.slotId,
                "itinerary", obj("id", Store.id(route), "title", str(route, "title"), "s_title", str(route, "s_title"),
                        "thumb", Store.fileField(route.get("thumb"))),
                "traveltime", obj("id", o.slotId, "price", str(slot, "price"),
                        "start_time", Store.MINUTE.format(Instant.ofEpochSecond(slot.get("start_time").getAsLong()))),
                "leader", obj("avatar", Store.fileField(leader.get("avatar")), "nickname", str(leader, "nickname"),
                        "signature", str(leader, "signature")),
                "traveling_person", persons);
    }

    /** The user's orders; searches[status] is a comma-separated list such as "1,2". */
    private Object myRoutes(Request r) {
        String status = r.q("searches[status]").trim();
        List<Long> wanted = Store.ids(status);
        return page(r, s.orders.stream()
                .filter(o -> o.userId == r.user.id && (status.isEmpty() || wanted.contains((long) o.status)))
                .sorted(Comparator.comparingLong((Order o) -> o.createTime).thenComparingLong(o -> o.id).reversed())
                .map(this::orderItem).toList(), 20);
    }

    private Object cancelOrder(Request r, Matcher m) {
        Order o = s.order(number(r.q("id"), "id"));
        if (o == null || o.userId != r.user.id) throw notFound("订单不存在");
        if (o.status != 0 && o.status != 1) throw invalid("订单当前状态不能取消");
        o.status = 3;
        addSignupMessage(o);
        return ok("订单已取消");
    }

    // ---- travellers (contacts) --------------------------------------------------------------------

    private static JsonObject contactItem(Contact c) {
        return obj("id", c.id, "name", c.name, "gender", c.gender, "cellphone", c.cellphone,
                "id_card", c.idCard, "tourist_type", c.touristType);
    }

    private static void fillContact(Contact c, Request r) {
        String name = r.f("name").trim(), gender = r.f("gender").trim(), idCard = r.f("id_card").trim();
        if (name.isEmpty()) throw invalid("请填写姓名");
        if (!gender.equals("male") && !gender.equals("female")) throw invalid("性别须为 male 或 female");
        if (idCard.isEmpty()) throw invalid("请填写证件号");
        c.name = name;
        c.gender = gender;
        c.cellphone = phone(r.f("cellphone"));
        c.idCard = idCard;
        c.touristType = r.f("tourist_type").trim();
    }

    private Object contacts(Request r, Matcher m) {
        return whole(r, s.contacts.stream().filter(c -> c.userId == r.user.id).map(Api::contactItem).toList());
    }

    private Object addContact(Request r, Matcher m) {
        Contact c = new Contact();
        fillContact(c, r);
        c.id = s.newId("contact");
        c.userId = r.user.id;
        s.contacts.add(c);
        return ok(contactItem(c));
    }

    private Contact ownContact(Request r, Matcher m) {
        Contact c = s.contact(r.user.id, number(m.group(1), "id"));
        if (c == null) throw notFound("出行人不存在");
        return c;
    }

    private Object modifyContact(Request r, Matcher m) {
        Contact c = ownContact(r, m);
        Contact changed = new Contact();
        fillContact(changed, r);                         // validate everything before changing anything
        fillContact(c, r);
        return ok(contactItem(c));
    }

    private Object deleteContact(Request r, Matcher m) {
        s.contacts.remove(ownContact(r, m));
        return ok("已删除");
    }

    // ---- training check-in --------------------------------------------------------------------------

    private Object sign(Request r) {
        JsonObject training = s.node(number(r.f("training_id"), "training_id"), TRAINING);
        if (training == null) throw notFound("培训不存在");
        String action = r.f("action");
        if (!action.equals("enter") && !action.equals("leave")) throw invalid("action 须为 enter 或 leave");
        double lat = decimal(r.f("lat"), "lat"), lng = decimal(r.f("lng"), "lng");
        long[] t = schedule(training);
        long now = Store.now();
        if (now > t[1]) throw invalid("培训已结束");
        if (!inSignRange(training, lat, lng)) throw invalid("不在签到范围内");
        String key = r.user.id + ":" + Store.id(training);
        SignRecord rec = s.signs.get(key);
        if (action.equals("enter")) {
            if (now < t[2] || now > t[3]) throw invalid("不在签到时间内");
            if (rec != null && !rec.enterTime.isEmpty()) throw invalid("已签到");
            rec = rec == null ? new SignRecord() : rec;
            rec.enterTime = Store.dateTime(now);
            rec.enterLat = lat;
            rec.enterLng = lng;
            s.signs.put(key, rec);
        } else {
            if (now < t[4] || now > t[5]) throw invalid("不在签退时间内");
            if (rec == null || rec.enterTime.isEmpty()) throw invalid("请先签到");
            if (!rec.leaveTime.isEmpty()) throw invalid("已签退");
            rec.leaveTime = Store.dateTime(now);
            rec.leaveLat = lat;
            rec.leaveLng = lng;
        }
        return ok(obj("action", action, "time", Store.dateTime(now)));
    }
}
