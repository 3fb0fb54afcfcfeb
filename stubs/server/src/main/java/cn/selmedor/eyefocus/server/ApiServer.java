// A small working replacement of the app's API server (which can't be had): every path of
// unnamed.ApiService under the base URL, with users, SMS codes, gold, wallet, withdrawals, Alipay
// binding, uv counts and daily sign-in kept in memory, plus the plain H5 pages and images its
// addresses lead to. Products, home icons, official-account data and H5 addresses come from
// data.tsv beside this class. JDK only (com.sun.net.httpserver).
package cn.selmedor.eyefocus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a JSON API, H5 pages and plain PNG squares over HTTP on the loopback address, keeping
 * accounts, SMS codes, gold, withdrawals, sign-in days and uv counts in memory and reading the
 * rows of data.tsv once at construction. handle merges query-string and form-body fields, then
 * sends /img/ paths to png, other /h5/ paths except /h5/sign to page, and the rest to api, which
 * answers public paths itself and hands token-bound ones to member once the token finds a User.
 * api runs under the instance lock, as do page, reset and uv. A null answer becomes a 404, a
 * RuntimeException a 500.
 */
public final class ApiServer {

    /** Gold that makes one yuan, for cashBalance and for withdrawals. */
    public static final long GOLD_PER_YUAN = 10000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static volatile int adSwitch = setting("eyefocus.adSwitch", null, 1);

    private static final class User {
        final String id, token;
        String phone = "", unionid = "", headimgurl = "", alipayName, alipayAccount;
        long gold, total, today;
        LocalDate goldDay, signDay;
        int days;
        final List<Object> rewards = new ArrayList<>(), outs = new ArrayList<>();

        User(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    private static final class Code {
        final String phone, code;
        final long until;

        Code(String phone, String code, long until) {
            this.phone = phone;
            this.code = code;
            this.until = until;
        }
    }

    private final Map<String, List<String[]>> data = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>(), byToken = new HashMap<>(), byUnionid = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Integer> uv = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private int users, serial;

    private ApiServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ApiServer.class.getResourceAsStream("data.tsv"), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\t", -1);
                data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0: any free port; see getPort()). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Forgets every user, code and uv count, and sets the ad switch back to its setting. */
    public synchronized void reset() {
        byPhone.clear();
        byToken.clear();
        byUnionid.clear();
        codes.clear();
        uv.clear();
        users = 0;
        serial = 0;
        adSwitch = setting("eyefocus.adSwitch", null, 1);
    }

    /** The ad switch api/ad/info answers as data.status (1: ads on). */
    public static void setAdSwitch(int value) {
        adSwitch = value;
    }

    public static int getAdSwitch() {
        return adSwitch;
    }

    /** A uv count: "own:<product id>", "icon:<icon id>" or "page:<name>". */
    public synchronized int uv(String key) {
        return uv.getOrDefault(key, 0);
    }

    /** System property eyefocus.port, else env EYEFOCUS_PORT, else 18080. */
    public static int configuredPort() {
        return setting("eyefocus.port", "EYEFOCUS_PORT", 18080);
    }

    public static void main(String[] args) {
        ApiServer server = start(configuredPort());
        System.out.println("API server replacement on http://127.0.0.1:" + server.getPort() + "/ (ad switch " + adSwitch + ")");
    }

    private static int setting(String property, String env, int fallback) {
        String v = System.getProperty(property, env == null ? null : System.getenv(env));
        try {
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
            if (path.startsWith("/img/")) {
                send(ex, "image/png", png(path));
            } else if (path.startsWith("/h5/") && !path.equals("/h5/sign")) {
                send(ex, "text/html; charset=utf-8", page(path.substring(4), p, base));
            } else {
                // The sign-in page posts its token as a field; the app sends it as a header.
                String token = path.equals("/h5/sign") ? p.get("token") : ex.getRequestHeaders().getFirst("token");
                String reply;
                synchronized (this) {
                    Object r = api(path, p, token == null ? "" : token, base);
                    reply = r == null ? null : Json.write(r);
                }
                send(ex, "application/json; charset=utf-8", reply == null ? null : reply.getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private Object api(String path, Map<String, String> p, String token, String base) {
        switch (path) {
            case "/api/mem/sendcode2":
                return sendCode(p.getOrDefault("phone", ""));
            case "/api/mem/yzmphone":
                return login(p, p.get("code"), "");
            case "/api/mem/bind":
                return login(p, p.get("mecode"), p.getOrDefault("unionid", ""));
            case "/api/mem/wech":
                return wechat(p);
            case "/api/mem/onel":
                return oneClick(p.getOrDefault("token", ""));
            case "/api/ad/info":
                return ok("data", obj("status", adSwitch));
            case "/api/index/appurl":
                return ok("data", list("h5", r -> obj("activity_name", r[1], "h5_url", url(base, r[2]), "id", Integer.parseInt(r[0]),
                        "uv", uvOf("page:" + r[2].substring(r[2].lastIndexOf('/') + 1)))));
            case "/api/used/useicon":
                return ok("data", list("icon", r -> !r[1].equals(p.get("type")) ? null : obj("id", Integer.parseInt(r[0]),
                        "img_src", url(base, r[3]), "h5_url", url(base, r[4]), "activity_name", r[2], "status", 1, "uv", uvOf("icon:" + r[0]))));
            case "/api/own/lst":
                return ok("data", list("product", r -> obj("id", Integer.parseInt(r[0]), "title", r[1], "introduce", r[2],
                        "img", url(base, r[3]), "url", url(base, r[4]))));
            case "/api/index/weimg":
            case "/api/index/link":
                return ok("data", list("gzh", r -> obj("word", r[0], "img", url(base, r[1]), "url", url(base, r[2]), "title", r[3])));
            case "/api/assets/opf":
                return ok("data", list("option", r -> obj("id", r[0], "cash", r[1])));
            case "/api/used/censusuv":
                return countUv("icon:", p.get("lid"));
            case "/api/own/ownuv":
                return countUv("own:", p.get("oid"));
            case "/api/mem/getinfo":
            case "/api/assets/mine":
            case "/api/assets/out":
            case "/api/index/collect":
            case "/api/assets/hisout":
            case "/api/assets/hisdetails":
            case "/api/ac/asday":
            case "/api/mem/activeLogout":
            case "/api/assets/bindAlipay":
            case "/h5/sign":
                User u = byToken.get(token);
                return u == null ? msg(303, "登录已失效，请重新登录") : member(path, u, p, base);
            default:
                return null;
        }
    }

    private Object member(String path, User u, Map<String, String> p, String base) {
        LocalDate today = LocalDate.now();
        if (!today.equals(u.goldDay)) {
            u.goldDay = today;
            u.today = 0;
        }
        switch (path) {
            case "/api/mem/getinfo":
                return ok("data", obj("id", u.id, "phone", u.phone, "headimgurl", u.headimgurl.isEmpty() ? base + "/img/bdbdbd.png" : u.headimgurl));
            case "/api/assets/mine":
                return ok("data", obj("balance", u.gold, "cashBalance", u.gold * 100 / GOLD_PER_YUAN / 100.0, "tgold", u.today, "total", u.total));
            case "/api/assets/out":
                return withdraw(u, find("option", p.get("opid")), p.getOrDefault("out_type", ""));
            case "/api/index/collect": {
                long gold = amount(p.get("gold"));
                if (gold <= 0) return msg(400, "金币数量错误");
                addGold(u, p.get("type"), gold);
                return msg(200, "领取成功");
            }
            case "/api/assets/hisout":
                return ok("data", u.outs);
            case "/api/assets/hisdetails":
                return ok("data", u.rewards);
            case "/api/ac/asday": {
                boolean signed = today.equals(u.signDay);
                return obj("status", 200, "msg", "ok", "isSign", signed ? 1 : 0,
                        "days", signed || today.minusDays(1).equals(u.signDay) ? u.days : 0);
            }
            case "/api/mem/activeLogout":
                remove(u);
                return msg(200, "ok");
            case "/api/assets/bindAlipay":
                return alipay(u, p);
            default: { // "/h5/sign", posted by the sign-in page: marks today, with its gold when given
                long gold = p.containsKey("gold") ? amount(p.get("gold")) : 0;
                if (gold < 0) return msg(400, "金币数量错误");
                if (today.equals(u.signDay)) return msg(400, "今日已签到");
                u.days = today.minusDays(1).equals(u.signDay) ? u.days + 1 : 1;
                u.signDay = today;
                if (gold > 0) addGold(u, p.get("type"), gold);
                return obj("status", 200, "msg", "签到成功", "days", u.days);
            }
        }
    }

    private Object sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return msg(400, "手机号格式错误");
        long now = System.currentTimeMillis();
        codes.values().removeIf(c -> c.until < now);
        String code = String.format("%04d", random.nextInt(10000)), key = hex(8);
        codes.put(key, new Code(phone, code, now + 5 * 60_000));
        return ok("data", obj("verification_key", key, "smsMsg", "您的验证码是" + code + "，5分钟内有效", "requestId", hex(8), "result", 0));
    }

    /** yzmphone (no unionid) and bind: the code sent to the phone logs in, creating the user; bind links the unionid to it. */
    private Object login(Map<String, String> p, String code, String unionid) {
        String phone = p.getOrDefault("phone", ""), key = p.getOrDefault("verification_key", "");
        Code c = codes.get(key);
        if (c == null || c.until < System.currentTimeMillis() || !c.phone.equals(phone) || !c.code.equals(code)) {
            return msg(400, "验证码错误");
        }
        codes.remove(key);
        User u = byPhone.get(phone), w = unionid.isEmpty() ? null : byUnionid.get(unionid);
        if (w != null && w != u) {
            if (!w.phone.isEmpty()) { // the WeChat account moves from another phone to this one
                w.unionid = "";
            } else if (u == null) { // the WeChat-only user gets this phone
                u = w;
                u.phone = phone;
                byPhone.put(phone, u);
            } else { // the phone already has a user: the WeChat-only one gives way to it
                remove(w);
            }
        }
        if (u == null) u = newUser(phone);
        if (!unionid.isEmpty()) {
            byUnionid.remove(u.unionid, u);
            u.unionid = unionid;
            byUnionid.put(unionid, u);
        }
        return obj("status", 200, "msg", unionid.isEmpty() ? "登录成功" : "绑定成功", "token", u.token);
    }

    /** onel: the one-click stand-in's token names the SIM's number ("onepass:<number>"), which logs in, creating the user. */
    private Object oneClick(String token) {
        String phone = token.startsWith("onepass:") ? token.substring(8) : "";
        if (!phone.matches("1\\d{10}")) return msg(400, "一键登录不可用，请使用验证码登录");
        User u = byPhone.get(phone);
        return obj("status", 200, "msg", "登录成功", "token", (u == null ? newUser(phone) : u).token);
    }

    /** wech: finds or creates the user of the unionid; its phone stays empty until bind. */
    private Object wechat(Map<String, String> p) {
        String unionid = p.getOrDefault("unionid", "");
        if (unionid.isEmpty()) return msg(400, "微信登录失败");
        User u = byUnionid.get(unionid);
        if (u == null) {
            u = newUser("");
            u.unionid = unionid;
            byUnionid.put(unionid, u);
        }
        if (!p.getOrDefault("headimgurl", "").isEmpty()) u.headimgurl = p.get("headimgurl");
        return obj("status", 200, "msg", "登录成功", "token", u.token, "phone", u.phone);
    }

    private Object withdraw(User u, String[] option, String type) {
        if (option == null) return msg(400, "提现金额不存在");
        if (!type.equals("wechat") && !type.equals("alipay")) return msg(400, "提现方式错误");
        if (type.equals("alipay") && u.alipayAccount == null) return msg(400, "请先绑定支付宝");
        long gold = new BigDecimal(option[1]).multiply(BigDecimal.valueOf(GOLD_PER_YUAN)).longValue();
        if (u.gold < gold) return msg(400, "余额不足，无法提现");
        u.gold -= gold;
        u.outs.add(0, obj("out_type", type, "create_time", LocalDateTime.now().format(TIME), "cash", option[1]));
        return msg(200, "ok");
    }

    private Object alipay(User u, Map<String, String> p) {
        switch (p.getOrDefault("type", "")) {
            case "edit":
                String name = p.getOrDefault("alipayName", "").trim(), account = p.getOrDefault("alipayAccount", "").trim();
                if (name.isEmpty() || account.isEmpty()) return msg(400, "请填写支付宝姓名和账号");
                u.alipayName = name;
                u.alipayAccount = account;
                return obj("status", 200, "msg", "绑定成功", "data", obj("alipayName", name, "alipayAccount", account));
            case "view":
                return ok("data", u.alipayAccount == null ? null : obj("alipayName", u.alipayName, "alipayAccount", u.alipayAccount));
            default:
                return msg(400, "操作类型错误");
        }
    }

    private void addGold(User u, String type, long gold) {
        u.gold += gold;
        u.total += gold;
        u.today += gold;
        String[] reward = find("reward", type);
        u.rewards.add(0, obj("fname", reward == null ? "金币奖励" : reward[1], "convert_time", String.valueOf(System.currentTimeMillis() / 1000),
                "gname", "+" + gold + "金币", "lid", ++serial));
    }

    private Object countUv(String kind, String id) {
        if (id == null || id.isEmpty()) return msg(400, "缺少id");
        uv.merge(kind + id, 1, Integer::sum);
        return msg(200, "ok");
    }

    private String uvOf(String key) {
        return String.valueOf(uv.getOrDefault(key, 0));
    }

    private User newUser(String phone) {
        User u = new User(String.valueOf(10001 + users++), hex(16));
        u.phone = phone;
        if (!phone.isEmpty()) byPhone.put(phone, u);
        byToken.put(u.token, u);
        return u;
    }

    private void remove(User u) {
        byToken.remove(u.token, u);
        byPhone.remove(u.phone, u);
        byUnionid.remove(u.unionid, u);
    }

    /** /h5/<name>: a page of data.tsv, or product?id=N; a page with an action offers a button that collects (or signs in) with the token of its query string. */
    private synchronized byte[] page(String name, Map<String, String> q, String base) {
        String[] r = find("page", name), product = name.equals("product") ? find("product", q.get("id")) : null;
        if (product != null) r = new String[] {name, product[1], product[2] + "</p><p><img src='" + url(base, product[3]) + "' width='120'>", ""};
        if (r == null) return null;
        uv.merge("page:" + name, 1, Integer::sum);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>")
                .append(r[1]).append("</title></head><body style='font-family:sans-serif;padding:16px'><h2>").append(r[1]).append("</h2><p>").append(r[2]).append("</p>");
        if (r.length > 3 && !r[3].isEmpty()) {
            String[] a = r[3].split(":"); // collect|sign, reward type, gold
            boolean sign = a[0].equals("sign");
            h.append("<button onclick='go()'>").append(sign ? "签到领取" : "领取").append(a[2]).append("金币</button><p id='r'></p><script>function go(){")
                    .append("var t=new URLSearchParams(location.search).get('token')||'';fetch('").append(sign ? "/h5/sign" : "/api/index/collect")
                    .append("',{method:'POST',headers:{'token':t,'Content-Type':'application/x-www-form-urlencoded'},body:'type=").append(a[1])
                    .append("&gold=").append(a[2]).append("&token='+encodeURIComponent(t)}).then(function(x){return x.json()})")
                    .append(".then(function(j){document.getElementById('r').textContent=j.msg})}</script>");
        }
        return h.append("</body></html>").toString().getBytes(UTF_8);
    }

    /** /img/<rrggbb>.png: a plain square of that colour. */
    private static byte[] png(String path) throws IOException {
        if (!path.matches("/img/[0-9a-fA-F]{6}\\.png")) return null;
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, Integer.parseInt(path.substring(5, 11), 16));
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private List<Object> list(String kind, Function<String[], Object> row) {
        List<Object> list = new ArrayList<>();
        for (String[] r : data.getOrDefault(kind, List.of())) {
            Object o = row.apply(r);
            if (o != null) list.add(o);
        }
        return list;
    }

    private String[] find(String kind, String id) {
        for (String[] r : data.getOrDefault(kind, List.of())) {
            if (r[0].equals(id)) return r;
        }
        return null;
    }

    private static String url(String base, String address) {
        return address.startsWith("/") ? base + address : address;
    }

    private static long amount(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String key, Object value) {
        return obj("status", 200, "msg", "ok", key, value);
    }

    private static Map<String, Object> msg(int status, String msg) {
        return obj("status", status, "msg", msg);
    }
}
