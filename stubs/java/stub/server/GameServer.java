// Stand-in: a plain in-memory stand-in of the game's server, sign-in and billing services, for tests and
// the start command. Listens on 127.0.0.1 only; everything it answers is computed from what it was sent.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.lib.util.KeyCipher;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class GameServer {
    private static final String[] BOARDS = {"total_score", "total_gold"}; // ids "1", "2"
    private static final String[] PRODUCTS = {"fish.25", "fish.100", "fish.210", "fish.340", "fish.1000", "fish.2000",
            "fish.5000", "fish.10000", "coin.30000", "coin.200000", "coin.1000000"};
    private static final double[] PRICES = {2, 4, 6, 8, 10, 15, 20, 30, 2, 10, 30};
    private static final Set<String> OPEN = Set.of("account/login", "account/register", "account/social_login",
            "version/checkupdate", "products/list");
    private static final Set<String> RESERVED = Set.of("player_id", "access_token", "token_secret", "game_uri");
    private static final long DAY = 86400000L;
    private static GameServer instance;

    /** What the server was told: "kind:k=v&..." per checkpoint call, order JSONs, feedback and message texts. */
    public final List<String> checkpoints = new CopyOnWriteArrayList<>();
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();

    private static final class Player {
        final String id;
        String nickname, login, password;
        boolean hasPassword;
        final Map<String, String> sns = new HashMap<>(), props = new LinkedHashMap<>();
        final Set<Player> friends = new LinkedHashSet<>(), followers = new LinkedHashSet<>();
        Player(String id) { this.id = id; }
    }
    private record Tok(Player p, String secret) {}
    private record Sub(Player p, String board, double score, long time) {}
    private static final class Err extends RuntimeException {
        final int code;
        Err(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    private final String base;
    private final Map<String, Player> players = new HashMap<>(), accounts = new HashMap<>(), devices = new HashMap<>(),
            social = new HashMap<>();
    private final Map<String, String> socialPw = new HashMap<>(), redeem = new HashMap<>();
    private final Map<String, Tok> tokens = new HashMap<>();
    private final List<Sub> subs = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private boolean paid, forced;
    private String latest;
    private int seq;

    private GameServer(int port) throws IOException, InterruptedException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String c : new String[] {"/api/", "/auth/", "/qq/", "/download/", "/images/"})
            http.createContext(c, this::handle);
        http.setExecutor(Executors.newCachedThreadPool(GameServer::daemon));
        Thread t = daemon(http::start); // its dispatcher thread inherits daemon: the stand-in never holds the JVM
        t.start();
        t.join();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer(Integer.getInteger("dgc.port", 0));
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("dgc.server", instance.base);
        SdkConfig.setServer(instance.base);
        return instance;
    }

    public String url() { return base; }

    public synchronized void setPaid(boolean paid) { this.paid = paid; }

    public synchronized void setLatestVersion(String version, boolean forced) {
        latest = version;
        this.forced = forced;
    }

    public synchronized void addRedeemCode(String code, String result) { redeem.put(code, result); }

    public synchronized void reset() {
        for (Collection<?> c : List.of(checkpoints, orders, feedback, messages, subs, images)) c.clear();
        for (Map<?, ?> m : List.of(players, accounts, devices, social, socialPw, redeem, tokens)) m.clear();
        paid = forced = false;
        latest = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object r;
        String path = ex.getRequestURI().getPath();
        try {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> in = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), in);
            if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), in);
            synchronized (this) {
                r = route(ex.getRequestMethod(), path, in, body);
            }
        } catch (Exception e) { // Err: its status; anything else comes from input that does not parse
            status = e instanceof Err x ? x.code : 400;
            r = error(status, e instanceof Err ? e.getMessage() : "bad request: " + e);
        }
        byte[] out;
        String type;
        if (r instanceof byte[] b) {
            out = b;
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        } else {
            out = r.toString().getBytes(UTF_8);
            type = r instanceof String s ? (s.startsWith("<") ? "text/html" : "text/plain") : "application/json";
            type += "; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, Map<String, String> in, byte[] body) throws Exception {
        if (path.startsWith("/api/")) return api(method, path.substring(5), in, body);
        if (path.equals("/auth/signin")) {
            String t = in.get("access_token");
            if (t != null && !t.isEmpty()) return session(auth(in), t);
            String dev = need(in, "device_id");
            Player p = devices.get(dev);
            if (p == null) devices.put(dev, p = player(null));
            return session(p, token(p));
        }
        if (path.equals("/qq/authorize")) {
            String acc = in.getOrDefault("account", "");
            Player p = bind("4", acc.isEmpty() ? "qq-user" : acc, "");
            String t = token(p);
            return "<html><body><a href=\"" + base + "/qq/callback?accessToken=" + t + "&amp;tokenSecret="
                    + tokens.get(t).secret() + "&amp;playerId=" + p.id + "\">Authorize</a></body></html>";
        }
        if (path.startsWith("/download/") && path.endsWith(".apk"))
            return ("PK\3\4fake apk " + path.substring(10)).getBytes(ISO_8859_1);
        if (path.matches("/images/\\d+") && Integer.parseInt(path.substring(8)) < images.size())
            return images.get(Integer.parseInt(path.substring(8)));
        throw new Err(404, "unknown endpoint");
    }

    private Object api(String method, String a, Map<String, String> in, byte[] body) throws Exception {
        if (a.isEmpty() && method.equals("GET")) {
            String key = uuid().substring(0, 8);
            JSONObject e = new JSONObject().put("packageName", "com.example.other");
            return "01" + key + new KeyCipher(key).encrypt(new JSONObject().put("entries", new JSONArray().put(e)).toString());
        }
        if (a.equals("license/validate")) throw new Err(403, "license refused");
        Player caller = OPEN.contains(a) ? null : auth(in);
        if (a.matches("players/(friends|followers|friends_and_followers)")) {
            List<JSONObject> l = new ArrayList<>();
            for (Player p : rel(target(in, caller), a)) l.add(pj(p));
            return page(l, in);
        }
        if (a.matches("sns/getSina(Friends|Followers|Bilateral)")) {
            List<JSONObject> l = new ArrayList<>();
            for (Player p : rel(caller, a))
                if (p.sns.containsKey("1")) l.add(new JSONObject().put("id", p.sns.get("1")).put("nickname", p.nickname));
            return page(l, in);
        }
        if (a.matches("highscores/(friends_)?(all|week|day)_ranklist2?")) {
            String kind = a.substring(11);
            boolean friends = kind.startsWith("friends_");
            List<Sub> l = ranks(board(in), since(friends ? kind.substring(8) : kind), friends ? circle(target(in, caller)) : null);
            int n = l.size();
            if (kind.endsWith("2")) {
                int pg = Math.max(1, num(in.get("page"), 1)), limit = num(in.get("limit"), 20);
                if (limit <= 0) limit = 20;
                int from = Math.min((pg - 1) * limit, n);
                return new JSONObject().put("scores", scores(l, from, Math.min(from + limit, n))).put("page", pg).put("total", n);
            }
            int start = Math.max(1, num(in.get("start"), 1)), end = num(in.get("end"), n);
            return new JSONObject().put("scores", scores(l, Math.min(start - 1, n), end < start ? n : Math.min(end, n)));
        }
        if (a.matches("checkpoints/(report|value|event|status|session)")) {
            StringJoiner j = new StringJoiner("&", a.substring(12) + ":", "");
            new TreeMap<>(in).forEach((k, v) -> { if (!RESERVED.contains(k)) j.add(k + "=" + v); });
            checkpoints.add(j.toString());
            return ok();
        }
        switch (a) {
            case "" -> {
                images.add(body);
                return new JSONObject().put("url", base + "/images/" + (images.size() - 1));
            }
            case "account/login" -> {
                Player p = accounts.get(need(in, "login_name"));
                if (p == null || !p.password.equals(in.get("login_password")))
                    throw new Err(401, "wrong account or password");
                return session(p, token(p));
            }
            case "account/register" -> {
                String name = need(in, "login_name");
                if (accounts.containsKey(name)) throw new Err(409, "account already exists");
                Player p = player(name);
                setLogin(p, name, need(in, "login_password"));
                return session(p, token(p));
            }
            case "account/social_login" -> {
                String type = need(in, "type"), acc = in.getOrDefault("account", "");
                if (type.equals("4"))
                    return new JSONObject().put("url", base + "/qq/authorize?app_id=" + enc(in.getOrDefault("app_id", ""))
                            + "&account=" + enc(acc));
                if (!type.equals("1") && !type.equals("2")) throw new Err(400, "unknown type");
                Player p = bind(type, need(in, "account"), in.getOrDefault("password", ""));
                return session(p, token(p));
            }
            case "account/post_login" -> { return ok(); }
            case "account/modify" -> {
                if (caller.password != null && !caller.password.equals(in.get("old_password"))) throw new Err(401, "wrong password");
                String name = in.get("new_login_name"), pw = need(in, "new_password");
                if (name == null || name.isEmpty()) name = caller.login;
                if (name == null) throw new Err(400, "missing new_login_name");
                if (!name.equals(caller.login)) {
                    if (accounts.containsKey(name)) throw new Err(409, "account already exists");
                    accounts.remove(caller.login);
                    caller.nickname = name;
                }
                setLogin(caller, name, pw);
                return new JSONObject().put("player", pj(caller));
            }
            case "account/update_profile" -> {
                String nick = in.get("nickname");
                if (nick != null && !nick.isEmpty()) caller.nickname = nick;
                return new JSONObject().put("player", pj(caller));
            }
            case "version/checkupdate" -> {
                String iv = in.getOrDefault("internal_version", "");
                if (latest == null || !iv.isEmpty() && compare(latest, iv) <= 0) return new JSONObject().put("update", false);
                return new JSONObject().put("update", true).put("version", latest).put("forced", forced).put("autoDownload", false)
                        .put("url", base + "/download/fish-" + latest + ".apk").put("message", "Version " + latest + " is available");
            }
            case "leaderboards/list" -> {
                JSONArray l = new JSONArray();
                for (int i = 0; i < BOARDS.length; i++) l.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", BOARDS[i]));
                return new JSONObject().put("leaderboards", l);
            }
            case "highscores/create" -> {
                String b = board(in);
                subs.add(new Sub(caller, b, Double.parseDouble(need(in, "score")), System.currentTimeMillis()));
                List<Sub> l = ranks(b, 0, null);
                for (int i = 0; ; i++) if (l.get(i).p == caller) return ok().put("rank", i + 1);
            }
            case "highscores/show" -> {
                List<Sub> l = ranks(board(in), since(in.getOrDefault("type", "")), null);
                Player p = target(in, caller);
                for (int i = 0; i < l.size(); i++) if (l.get(i).p == p) return score(l.get(i), i + 1);
                throw new Err(404, "no score");
            }
            case "players/get_gameinfo" -> { return new JSONObject().put("properties", new JSONObject(target(in, caller).props)); }
            case "players/save_gameinfo" -> {
                Player p = target(in, caller);
                in.forEach((k, v) -> { if (!RESERVED.contains(k)) p.props.put(k, v); });
                return ok();
            }
            case "friendships/create" -> {
                Player p = target(in, caller);
                caller.friends.add(p);
                p.followers.add(caller);
                return ok();
            }
            case "sns/save_msg" -> {
                messages.add(need(in, "content"));
                return ok();
            }
            case "sns/unbind" -> {
                String acc = caller.sns.remove(need(in, "type"));
                if (acc != null) social.remove(in.get("type") + ":" + acc);
                return ok();
            }
            case "sns/get_sns_nickname" -> {
                String type = in.getOrDefault("type", "1"), uids = in.getOrDefault("", "");
                JSONObject names = new JSONObject();
                for (String uid : uids.split(",")) {
                    Player p = social.containsKey(type + ":" + uid) ? social.get(type + ":" + uid) : players.get(uid);
                    if (p != null) names.put(uid, p.nickname);
                }
                return new JSONObject().put("nicknames", names);
            }
            case "batch" -> {
                JSONArray req = new JSONArray(need(in, "POST")), res = new JSONArray();
                for (int i = 0; i < req.length(); i++) {
                    JSONObject r = req.getJSONObject(i);
                    if (r.optString("url").equals("/sina/send_msg")) {
                        messages.add(r.getJSONObject("data").getString("content"));
                        res.put(ok());
                    } else res.put(new JSONObject(error(404, "unknown endpoint")));
                }
                return new JSONObject().put("results", res);
            }
            case "products/list" -> {
                JSONArray l = new JSONArray();
                for (int i = 0; i < PRODUCTS.length; i++) {
                    String codes = new JSONObject().put("cm_code", String.format("C%03d", i + 1))
                            .put("ct_code", String.format("T%03d", i + 1)).toString();
                    l.put(new JSONObject().put("params", new KeyCipher("skynet_p").encrypt(codes)).put("product", product(i)));
                }
                return new JSONObject().put("products", l);
            }
            case "orders/create" -> {
                String id = need(in, "product_id");
                int i = Arrays.asList(PRODUCTS).indexOf(id.startsWith("com.solmera.") ? id.substring(12) : "");
                if (i < 0) throw new Err(404, "unknown product");
                JSONObject order = new JSONObject().put("id", "order-" + (orders.size() + 1)).put("productId", id)
                        .put("price", PRICES[i]).put("paid", paid).put("channel", in.getOrDefault("channel", ""))
                        .put("playerId", caller.id);
                orders.add(order);
                return new JSONObject().put("order", order).put("paid", paid)
                        .put("message", paid ? "payment completed" : "payment not completed");
            }
            case "redeem/use" -> {
                String result = redeem.remove(need(in, "code"));
                if (result == null) throw new Err(404, "invalid code");
                return new JSONObject().put("result", result);
            }
            case "feedback/create" -> {
                feedback.add(need(in, "content"));
                return ok();
            }
            default -> throw new Err(404, "unknown endpoint");
        }
    }

    private JSONObject session(Player p, String token) throws JSONException {
        JSONObject o = new JSONObject().put("accessToken", token).put("tokenSecret", tokens.get(token).secret()).put("player", pj(p));
        for (String[] s : new String[][] {{"1", "sina"}, {"4", "qq"}})
            if (p.sns.containsKey(s[0])) o.put(s[1], new JSONObject().put("token", "sns" + s[0] + "-" + p.id).put("expired", false));
        return o;
    }

    private Player auth(Map<String, String> in) {
        Tok t = tokens.get(in.get("access_token"));
        if (t == null) throw new Err(401, "invalid token");
        return t.p();
    }

    private Player target(Map<String, String> in, Player caller) {
        String id = in.get("player_id");
        if (id == null || id.isEmpty()) return caller;
        Player p = players.get(id);
        if (p == null) throw new Err(404, "unknown player");
        return p;
    }

    private Player player(String nickname) {
        Player p = new Player(String.valueOf(10000 + ++seq));
        p.nickname = nickname != null ? nickname : "Guest" + p.id;
        players.put(p.id, p);
        return p;
    }

    private String token(Player p) {
        String t = uuid();
        tokens.put(t, new Tok(p, uuid()));
        return t;
    }

    private void setLogin(Player p, String name, String password) {
        p.login = name;
        p.password = password;
        p.hasPassword = true;
        accounts.put(name, p);
    }

    private Player bind(String type, String account, String password) {
        String key = type + ":" + account;
        Player p = social.get(key);
        if (p == null) {
            social.put(key, p = player(account));
            p.sns.put(type, account);
            socialPw.put(key, password);
        } else if (!password.equals(socialPw.get(key))) throw new Err(401, "wrong account or password");
        return p;
    }

    private static List<Player> rel(Player p, String kind) {
        String k = kind.toLowerCase();
        boolean both = k.endsWith("friends_and_followers") || k.endsWith("bilateral");
        List<Player> l = new ArrayList<>(!both && k.endsWith("followers") ? p.followers : p.friends);
        if (both) l.retainAll(p.followers);
        return l;
    }

    private static Set<Player> circle(Player p) {
        Set<Player> s = new HashSet<>(p.friends);
        s.addAll(p.followers);
        s.add(p);
        return s;
    }

    private static String board(Map<String, String> in) {
        String id = need(in, "leaderboard_id");
        if (!id.equals("1") && !id.equals("2")) throw new Err(404, "unknown leaderboard");
        return id;
    }

    private static long since(String kind) {
        long now = System.currentTimeMillis();
        return kind.startsWith("week") || kind.equals("1") ? now - 7 * DAY : kind.startsWith("day") || kind.equals("2") ? now - DAY : 0;
    }

    /** Best submission per player on the board since the given time, best first. */
    private List<Sub> ranks(String board, long since, Set<Player> circle) {
        Map<Player, Sub> best = new LinkedHashMap<>();
        for (Sub s : subs)
            if (s.board().equals(board) && s.time() >= since && (circle == null || circle.contains(s.p())))
                best.merge(s.p(), s, (x, y) -> y.score() > x.score() ? y : x);
        List<Sub> l = new ArrayList<>(best.values());
        l.sort((x, y) -> Double.compare(y.score(), x.score()));
        return l;
    }

    private static JSONArray scores(List<Sub> l, int from, int to) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) a.put(score(l.get(i), i + 1));
        return a;
    }

    private static JSONObject score(Sub s, int rank) throws JSONException {
        return new JSONObject().put("playerId", s.p().id).put("nickname", s.p().nickname).put("boardId", s.board())
                .put("score", s.score()).put("rank", rank);
    }

    private static JSONObject page(List<JSONObject> all, Map<String, String> in) throws JSONException {
        int c = Math.min(Math.max(0, num(in.get("next_cursor"), 0)), all.size()), e = Math.min(c + 20, all.size());
        return new JSONObject().put("players", new JSONArray(all.subList(c, e))).put("nextCursor", e < all.size() ? e : 0);
    }

    private static JSONObject pj(Player p) throws JSONException {
        return new JSONObject().put("id", p.id).put("nickname", p.nickname).put("hasPassword", p.hasPassword);
    }

    private static JSONObject product(int i) throws JSONException {
        String[] s = PRODUCTS[i].split("\\.");
        String name = s[1] + " " + s[0];
        return new JSONObject().put("id", "com.solmera." + PRODUCTS[i]).put("name", name)
                .put("description", "Adds " + name + " to the game").put("price", PRICES[i]);
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("result", "ok"); }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private static String need(Map<String, String> in, String key) {
        String v = in.get(key);
        if (v == null || v.isEmpty()) throw new Err(400, "missing " + key);
        return v;
    }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** Dotted versions compared part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0, c; i < Math.max(x.length, y.length); i++)
            if ((c = Long.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0)) != 0) return c;
        return 0;
    }

    private static void parse(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            out.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    /** URL-decodes, keeping values that were sent as they are (not encoded) when they do not decode. */
    private static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "game-server");
        t.setDaemon(true);
        return t;
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }
}
