/*
 * Serves the app's HTTP calls on one local socket. Each request is counted by path, and its query
 * and form fields are merged, with body fields winning. It is then routed by path to config, menu,
 * pages, images, HLS, PCM, QoS or the account and program services, and any exception becomes a
 * 500 reply carrying the exception's text. Registered users, revoked tokens, PCM streams, beacons
 * and hit counts live only in memory. Settings changed with set take effect on the next request
 * that reads them.
 */
package com.garlavo.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server: the remote configuration and menu feeds, the account, program,
 * publish point, PCM (concurrent stream) and QoS services, HLS playlists, images and web pages,
 * on 127.0.0.1. The real service can't be had, so this small server answers every call from the
 * request and the plain files in stubs/backend/data (data/README.md tells their shapes).
 * Start it in-process with {@link #start(int)} / {@link #stop()}, or from the command line:
 * {@code java -cp target/test-classes com.garlavo.stubs.backend.BackendServer [port]}
 * (port also from -Dbackend.port, default 18765; data folder from -Dbackend.data).
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18765;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private final HttpServer http;
    private final ExecutorService pool;
    private final File data;
    private final String host;
    /** Times in the data are minutes relative to this instant, so live programs stay live. */
    private final long base = System.currentTimeMillis() / 60000L * 60000L;
    private final AtomicLong serial = new AtomicLong(base);
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private final List<Map<String, Object>> programs = new ArrayList<Map<String, Object>>();
    private final List<Object> categories;
    private final List<Object> users;
    private final Set<String> revoked = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Stream> streams = new ConcurrentHashMap<String, Stream>();
    private final List<Map<String, Object>> beacons = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    /** One PCM stream: its owner key, renewal deadline and whether a newer stream took over. */
    private static final class Stream {
        final String key;
        volatile long expires;
        volatile boolean superseded;

        Stream(String key, long expires) {
            this.key = key;
            this.expires = expires;
        }
    }

    private BackendServer(int port) throws IOException {
        data = new File(System.getProperty("backend.data", "stubs/backend/data"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "127.0.0.1:" + http.getAddress().getPort();
        for (Map.Entry<String, Object> e : Json.object(read("settings.json")).entrySet()) {
            settings.put(e.getKey(), String.valueOf(e.getValue()));
        }
        for (Object o : (List<?>) Json.parse(read("programs.json"))) {
            expand(map(o));
        }
        categories = list(Json.parse(fill(read("categories.json"))));
        users = Collections.synchronizedList(list(Json.parse(read("users.json"))));
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Changes a setting of data/settings.json while running (geo.country, pcm, greeting.forceUpgrade...). */
    public void set(String key, String value) {
        settings.put(key, value);
    }

    /** The QoS beacons posted so far, each a map of its form fields (repeated fields as lists). */
    public List<Map<String, Object>> getBeacons() {
        synchronized (beacons) {
            return new ArrayList<Map<String, Object>>(beacons);
        }
    }

    /** How many requests have asked for this path so far. */
    public int getHits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer server = start(port);
        System.out.println("Backend stand-in on http://" + server.host + " (config /config, menu /menu), data "
                + server.data.getAbsolutePath());
    }

    // ---- plumbing -------------------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            List<String[]> body = form(new String(readAll(ex.getRequestBody()), UTF8));
            for (String[] kv : form(ex.getRequestURI().getRawQuery())) params.put(kv[0], kv[1]);
            for (String[] kv : body) params.put(kv[0], kv[1]);
            if (path.equals("/config")) {
                Map<String, Object> config = Json.object(fill(read("config.json")));
                for (String node : setting("config.drop").split(",")) {
                    map(config.get("endpoints")).remove(node.trim());
                    map(config.get("localization")).remove(node.trim());
                }
                ex.getResponseHeaders().set("Cache-Control", "max-age=300");
                send(ex, 200, "application/json; charset=UTF-8", Json.write(config).getBytes(UTF8));
            } else if (path.equals("/menu")) {
                send(ex, 200, "application/json; charset=UTF-8", fill(read("menu.json")).getBytes(UTF8));
            } else if (path.startsWith("/pages/") && !path.contains("..")) {
                File page = new File(data, path.substring(1));
                if (page.isFile()) send(ex, 200, "text/html; charset=UTF-8", fill(read(path.substring(1))).getBytes(UTF8));
                else json(ex, 404, code("notfound"));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/hls/")) {
                hls(ex, path.substring(5).split("/"));
            } else if (path.startsWith("/pcm/")) {
                pcm(ex, path.substring(5).split("/"), params);
            } else if (path.equals("/qos")) {
                if ("POST".equals(ex.getRequestMethod())) {
                    Map<String, Object> beacon = new LinkedHashMap<String, Object>();
                    for (String[] kv : body) addField(beacon, kv[0], kv[1]);
                    beacons.add(beacon);
                    json(ex, 200, code("ok"));
                } else {
                    json(ex, 200, getBeacons());
                }
            } else {
                service(ex, path, params);
            }
        } catch (Exception e) {
            Map<String, Object> error = code("error");
            error.put("message", String.valueOf(e));
            json(ex, 500, error);
        }
    }

    private static void addField(Map<String, Object> beacon, String key, String value) {
        Object old = beacon.get(key);
        if (old == null) {
            beacon.put(key, value);
        } else {
            List<Object> values = old instanceof List ? list(old) : new ArrayList<Object>(Collections.singletonList(old));
            values.add(value);
            beacon.put(key, values);
        }
    }

    private static List<String[]> form(String text) throws IOException {
        List<String[]> pairs = new ArrayList<String[]>();
        if (text == null || text.isEmpty()) return pairs;
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[]{URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
        return pairs;
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.write(body).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, Object> code(String code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        return reply;
    }

    private String read(String name) throws IOException {
        InputStream in = new FileInputStream(new File(data, name));
        try {
            return new String(readAll(in), UTF8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Puts this server's host:port and the current settings in for ${host} and ${setting}. */
    private String fill(String text) {
        text = text.replace("${host}", host);
        for (Map.Entry<String, String> e : settings.entrySet()) text = text.replace("${" + e.getKey() + "}", e.getValue());
        return text;
    }

    private String setting(String key) {
        String value = settings.get(key);
        return value == null ? "" : value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    // ---- accounts and tokens --------------------------------------------------------------------

    /** A token is its payload (kind|username|...) in base64 plus a signature made with token.secret. */
    private String sign(String payload) throws Exception {
        String body = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(UTF8));
        return body + "." + digest(body);
    }

    private String verify(String token) throws Exception {
        if (token == null || revoked.contains(token)) return null;
        int dot = token.lastIndexOf('.');
        if (dot < 0 || !digest(token.substring(0, dot)).equals(token.substring(dot + 1))) return null;
        return new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), UTF8);
    }

    private String digest(String body) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((setting("token.secret") + body).getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(String.format("%02x", hash[i]));
        return sb.toString();
    }

    private Map<String, Object> findUser(String username) {
        synchronized (users) {
            for (Object o : users) {
                if (map(o).get("username").toString().equalsIgnoreCase(String.valueOf(username))) return map(o);
            }
        }
        return null;
    }

    private boolean within(Map<String, Object> item, String startKey, long now) {
        long start = base + num(item, startKey) * 60000L;
        return start <= now && now < start + num(item, "days") * 86400000L;
    }

    private Map<String, Object> authenticated(Map<String, Object> user, long now) throws Exception {
        Map<String, Object> reply = code("loginsuccess");
        String username = str(user, "username");
        reply.put("accessToken", sign("user|" + username + "|" + serial.incrementAndGet()));
        reply.put("username", username);
        reply.put("firstName", user.get("firstName"));
        reply.put("trackUsername", "u" + Integer.toHexString(username.toLowerCase().hashCode()));
        boolean current = false, future = false;
        for (Object o : list(user.get("subscriptions"))) {
            current |= within(map(o), "start", now);
            future |= base + num(map(o), "start") * 60000L > now;
        }
        reply.put("hasSubscription", current);
        reply.put("hasFutureSubscription", future);
        reply.put("isVIP", Boolean.TRUE.equals(user.get("isVIP")));
        reply.put("transientUser", false);
        reply.put("locale", user.get("locale"));
        return reply;
    }

    private String country(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("X-Geo-Country");
        return header != null ? header : setting("geo.country");
    }

    /** The failedgeo answer when the caller is outside geo.allowed, else null. */
    private Map<String, Object> geo(HttpExchange ex) {
        String country = country(ex);
        for (String allowed : setting("geo.allowed").split(",")) {
            if (allowed.trim().equalsIgnoreCase(country)) return null;
        }
        boolean same = country.equals(setting("geo.country"));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("city", same ? setting("geo.city") : "");
        info.put("state", same ? setting("geo.state") : "");
        info.put("country", country);
        info.put("countryName", same ? setting("geo.countryName") : country);
        Map<String, Object> reply = code("failedgeo");
        reply.put("geoInfo", info);
        return reply;
    }

    private void service(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        long now = System.currentTimeMillis();
        if (path.equals("/secure/accesstoken")) {
            // the app reads the token under "data" (NLSAccessTokenResponse's alternates path)
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("accessToken", sign("anonymous||" + serial.incrementAndGet()));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", data);
            json(ex, 200, reply);
            return;
        }
        if (path.equals("/secure/authenticate")) {
            Map<String, Object> blocked = geo(ex);
            if (blocked != null) {
                json(ex, 200, blocked);
                return;
            }
            Map<String, Object> user;
            String failure;
            if (p.containsKey("token")) {
                String payload = verify(p.get("token"));
                user = payload != null && payload.startsWith("link|") ? findUser(payload.split("\\|")[1]) : null;
                failure = "invalidtoken";
            } else {
                user = findUser(p.get("username"));
                if (user != null && !str(user, "password").equals(p.get("password"))) user = null;
                failure = "loginfailed";
            }
            if (user == null) {
                json(ex, 200, code(failure));
                return;
            }
            Map<String, Object> reply = authenticated(user, now);
            ex.getResponseHeaders().add("Set-Cookie", "nlsid=" + reply.get("accessToken") + "; Path=/");
            if (!"true".equals(p.get("accesstoken"))) reply.remove("accessToken");
            json(ex, 200, reply);
            return;
        }
        if (path.equals("/service/logout")) {
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    if (cookie.trim().startsWith("nlsid=")) revoked.add(cookie.trim().substring(6));
                }
            }
            json(ex, 200, code("logout"));
            return;
        }

        // Calls on the api base carry "Authorization: Bearer <token>" once the app has one.
        Map<String, Object> user = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            String payload = verify(auth.replaceFirst("^Bearer ", ""));
            if (payload != null && payload.startsWith("user|")) user = findUser(payload.split("\\|")[1]);
            if (payload == null || (payload.startsWith("user|") && user == null)) {
                json(ex, 401, code("invalidtoken"));
                return;
            }
        }
        if (path.equals("/prefupdate/linkdevice")) {
            if (user == null) {
                json(ex, 200, code("notloggedin"));
                return;
            }
            Map<String, Object> reply = code("updatesuccess");
            reply.put("token", sign("link|" + user.get("username") + "|" + p.get("deviceid") + "|" + serial.incrementAndGet()));
            json(ex, 200, reply);
        } else if (path.equals("/prefupdate/unlinkdevice")) {
            String payload = verify(p.get("linktoken"));
            if (payload == null || !payload.startsWith("link|")) {
                json(ex, 200, code("invalidtoken"));
                return;
            }
            revoked.add(p.get("linktoken"));
            json(ex, 200, code("updatesuccess"));
        } else if (path.equals("/checkusername")) {
            json(ex, 200, code(findUser(p.get("username")) == null ? "available" : "unavailable"));
        } else if (path.equals("/register")) {
            json(ex, 200, code(register(p)));
        } else if (path.equals("/sendresetpassword")) {
            json(ex, 200, code(findUser(p.get("username")) == null ? "usernotfound" : "resetpasswordsent"));
        } else if (path.equals("/account/videos")) {
            if (user == null) {
                json(ex, 401, code("noaccess"));
                return;
            }
            List<Object> orders = new ArrayList<Object>();
            for (Object o : list(user.get("orders"))) {
                Map<String, Object> order = new LinkedHashMap<String, Object>();
                order.put("description", map(o).get("description"));
                order.put("active", within(map(o), "purchased", now));
                order.put("purchaseDate", date(base + num(map(o), "purchased") * 60000L, STAMP, "US/Eastern"));
                orders.add(order);
            }
            json(ex, 200, orders);
        } else if (path.equals("/account/subscriptions")) {
            if (user == null) {
                json(ex, 200, code("noaccess"));
                return;
            }
            List<Object> subs = new ArrayList<Object>(), futureSubs = new ArrayList<Object>();
            for (Object o : list(user.get("subscriptions"))) {
                long start = base + num(map(o), "start") * 60000L;
                Map<String, Object> sub = new LinkedHashMap<String, Object>();
                sub.put("name", map(o).get("name"));
                sub.put("billedDate", date(start, "yyyy-MM-dd", "US/Eastern"));
                if (start > now) futureSubs.add(sub);
                else if (within(map(o), "start", now)) subs.add(sub);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("subs", subs);
            reply.put("futureSubs", futureSubs);
            json(ex, 200, reply);
        } else if (path.equals("/events")) {
            List<Object> live = new ArrayList<Object>();
            for (Map<String, Object> program : sorted(false)) {
                Map<String, Object> view = view(program, user, country(ex), now);
                if (((Integer) view.get("liveState")) <= 1) live.add(view);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("currentDate", date(now, STAMP, "GMT"));
            reply.put("programs", live);
            json(ex, 200, reply);
        } else if (path.startsWith("/category/")) {
            category(ex, path.substring(10), p, user, now);
        } else if (path.startsWith("/video/")) {
            Map<String, Object> program = program(path.substring(7));
            Map<String, Object> blocked = geo(ex);
            if (program == null || blocked != null) {
                json(ex, program == null ? 404 : 200, program == null ? code("notfound") : blocked);
                return;
            }
            Map<String, Object> reply = view(program, user, country(ex), now);
            List<Object> related = new ArrayList<Object>();
            for (Map<String, Object> other : sorted(true)) {
                if (other != program && related.size() < 10
                        && !Collections.disjoint(list(other.get("categories")), list(program.get("categories")))) {
                    related.add(view(other, user, country(ex), now));
                }
            }
            reply.put("relatedCategory", related);
            json(ex, 200, reply);
        } else if (path.equals("/publishpoint")) {
            publishPoint(ex, p, user, now);
        } else {
            json(ex, 404, code("notfound"));
        }
    }

    private String register(Map<String, String> p) {
        String username = p.get("username");
        if (empty(username) || empty(p.get("password")) || empty(p.get("firstname")) || empty(p.get("lastname"))
                || empty(p.get("dobyear")) || empty(p.get("dobmonth")) || empty(p.get("dobdate"))) {
            return "invalidparams";
        }
        if (findUser(username) != null) return "existinguser";
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        Calendar born = Calendar.getInstance();
        born.clear();
        born.set(Integer.parseInt(p.get("dobyear")), Integer.parseInt(p.get("dobmonth")) - 1, Integer.parseInt(p.get("dobdate")));
        if (born.after(adult)) return "failedage";
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("username", username);
        user.put("password", p.get("password"));
        user.put("firstName", p.get("firstname"));
        user.put("lastName", p.get("lastname"));
        user.put("locale", "en_US");
        user.put("isVIP", false);
        user.put("optInNews", "true".equals(p.get("optinnews")));
        user.put("orders", new ArrayList<Object>());
        user.put("subscriptions", new ArrayList<Object>());
        users.add(user);
        return "registered";
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- programs -------------------------------------------------------------------------------

    /** A program with "rounds" stands for that many programs, one every "everyMinutes" back. */
    private void expand(Map<String, Object> program) {
        long rounds = num(program, "rounds");
        if (rounds == 0) {
            programs.add(program);
            return;
        }
        for (long r = 1; r <= rounds; r++) {
            Map<String, Object> round = new LinkedHashMap<String, Object>(program);
            round.put("id", String.valueOf(Long.parseLong(str(program, "id")) + r));
            round.put("seoName", program.get("seoName") + "-" + r);
            round.put("name", program.get("name") + " " + r);
            round.put("begin", num(program, "begin") - (rounds - r) * num(program, "everyMinutes"));
            programs.add(round);
        }
    }

    private Map<String, Object> program(String idOrSeoName) {
        for (Map<String, Object> program : programs) {
            if (idOrSeoName.equals(program.get("id")) || idOrSeoName.equals(program.get("seoName"))) return program;
        }
        return null;
    }

    private List<Map<String, Object>> sorted(final boolean newestFirst) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(programs);
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int order = Long.compare(num(a, "begin"), num(b, "begin"));
                return newestFirst ? -order : order;
            }
        });
        return all;
    }

    /** The setting programs.shift (minutes) moves every program later, e.g. to a time with none live. */
    private long begin(Map<String, Object> program) {
        return base + (num(program, "begin") + parse(setting("programs.shift"), 0)) * 60000L;
    }

    private long end(Map<String, Object> program) {
        return begin(program) + num(program, "minutes") * 60000L;
    }

    /** 0 upcoming, 1 live, 2 ended and kept for DVR, 3 archived: from begin/end against now. */
    private int liveState(Map<String, Object> program, long now) {
        if (now < begin(program)) return 0;
        if (now < end(program)) return 1;
        return Boolean.TRUE.equals(program.get("dvr")) ? 2 : 3;
    }

    /** Whether the user (null: not signed in) may not watch the program. */
    private boolean noAccess(Map<String, Object> program, Map<String, Object> user, long now) {
        String access = str(program, "access");
        if (access == null || access.equals("free")) return false;
        if (user == null) return true;
        if (access.equals("signin")) return false;
        for (Object o : list(user.get("orders"))) {
            if (program.get("id").equals(map(o).get("programId")) && within(map(o), "purchased", now)) return false;
        }
        for (Object o : list(user.get("subscriptions"))) {
            if (access.equals(map(o).get("package")) && within(map(o), "start", now)) return false;
        }
        return true;
    }

    private Map<String, Object> view(Map<String, Object> program, Map<String, Object> user, String country, long now) {
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        int state = liveState(program, now);
        long minutes = num(program, "minutes");
        for (String key : new String[]{"id", "name", "seoName", "description", "image"}) view.put(key, program.get(key));
        view.put("liveState", state);
        view.put("beginDateTime", date(begin(program), STAMP, "US/Eastern"));
        view.put("beginDateTimeGMT", date(begin(program), STAMP, "GMT"));
        view.put("endDateTimeGMT", date(end(program), STAMP, "GMT"));
        if (state >= 2) view.put("releaseDate", date(begin(program), STAMP, "US/Eastern"));
        view.put("runtime", String.format("%d:%02d:00", minutes / 60, minutes % 60));
        view.put("runtimeMins", String.valueOf(minutes));
        view.put("noAccess", noAccess(program, user, now));
        if (program.get("blackout") != null && list(program.get("blackout")).contains(country)) {
            Map<String, Object> blackout = new LinkedHashMap<String, Object>();
            blackout.put("country", country);
            view.put("blackout", blackout);
        }
        return view;
    }

    private void category(HttpExchange ex, String id, Map<String, String> p, Map<String, Object> user, long now)
            throws IOException {
        Map<String, Object> category = null;
        for (Object o : categories) {
            if (id.equals(map(o).get("id")) || id.equals(map(o).get("seoName"))) category = map(o);
        }
        if (category == null) {
            json(ex, 404, code("notfound"));
            return;
        }
        String seoName = str(category, "seoName");
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> program : sorted(true)) {
            boolean archived = "archived".equals(category.get("programs")) && liveState(program, now) >= 2;
            if (archived || list(program.get("categories")).contains(seoName)) members.add(program);
        }
        int size = parse(p.get("ps"), 20), page = parse(p.get("pn"), 1);
        List<Object> shown = new ArrayList<Object>();
        for (int i = (page - 1) * size; i >= 0 && i < members.size() && i < page * size; i++) {
            shown.add(view(members.get(i), user, country(ex), now));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"id", "seoName", "name", "description"}) reply.put(key, category.get(key));
        reply.put("programCount", members.size());
        Map<String, Object> paging = new LinkedHashMap<String, Object>();
        paging.put("pageNumber", page);
        paging.put("pageSize", size);
        paging.put("totalPages", (members.size() + size - 1) / size);
        paging.put("recordCount", members.size());
        paging.put("count", shown.size());
        reply.put("paging", paging);
        List<Object> subCategories = new ArrayList<Object>();
        if (category.get("subCategories") != null) {
            for (Object sub : list(category.get("subCategories"))) {
                for (Object o : categories) {
                    if (sub.equals(map(o).get("seoName"))) {
                        Map<String, Object> entry = new LinkedHashMap<String, Object>();
                        for (String key : new String[]{"id", "seoName", "name", "description"}) entry.put(key, map(o).get(key));
                        subCategories.add(entry);
                    }
                }
            }
        }
        reply.put("subCategories", subCategories);
        reply.put("programs", shown);
        List<Object> leads = new ArrayList<Object>();
        if (category.get("dynamicLead") != null) {
            for (Object o : list(category.get("dynamicLead"))) {
                Map<String, Object> lead = new LinkedHashMap<String, Object>(map(o));
                Map<String, Object> program = lead.get("program") == null ? null : program(str(lead, "program"));
                if (program != null) lead.put("program", view(program, user, country(ex), now));
                else lead.remove("program");
                leads.add(lead);
            }
        }
        reply.put("dynamicLead", leads);
        json(ex, 200, reply);
    }

    private static int parse(String value, int fallback) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void publishPoint(HttpExchange ex, Map<String, String> p, Map<String, Object> user, long now) throws Exception {
        String id = p.containsKey("id") ? p.get("id") : p.get("extid");
        Map<String, Object> program = "video".equals(p.get("type")) && id != null ? program(id) : null;
        Map<String, Object> blocked = geo(ex);
        if (program == null) {
            json(ex, 404, code("notfound"));
        } else if (blocked != null) {
            json(ex, 200, blocked);
        } else if (view(program, user, country(ex), now).containsKey("blackout")) {
            json(ex, 403, code("blackout"));
        } else if (liveState(program, now) == 0) {
            json(ex, 403, code("notstarted"));
        } else if (noAccess(program, user, now)) {
            json(ex, 403, code("noaccess"));
        } else {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("path", "http://" + host + "/hls/" + program.get("seoName") + "/master.m3u8");
            String key = user != null ? str(user, "username") : p.get("pcid");
            if (Boolean.parseBoolean(setting("pcm")) && !empty(key)) {
                reply.put("pcmToken", sign("pcm|" + key + "|" + program.get("id") + "|" + serial.incrementAndGet()));
            }
            json(ex, 200, reply);
        }
    }

    // ---- PCM: one stream per user -------------------------------------------------------------

    private void pcm(HttpExchange ex, String[] parts, Map<String, String> p) throws Exception {
        long now = System.currentTimeMillis();
        long ttl = Long.parseLong(setting("pcm.ttl"));
        String action = parts[0];
        if (action.equals("start")) {
            String payload = verify(p.get("token"));
            if (payload == null || !payload.startsWith("pcm|")) {
                json(ex, 401, code("unauthorized"));
                return;
            }
            String key = payload.split("\\|")[1];
            for (Stream other : streams.values()) {
                if (other.key.equals(key)) other.superseded = true;
            }
            String pid = "pid" + serial.incrementAndGet();
            streams.put(pid, new Stream(key, now + ttl * 1000L));
            json(ex, 200, pulse(pid, ttl, now));
            return;
        }
        Stream stream = parts.length > 1 ? streams.get(parts[1]) : null;
        if (stream != null && now > stream.expires) {
            streams.remove(parts[1]);
            stream = null;
        }
        if (stream == null) {
            json(ex, 404, code("notfound"));
        } else if (action.equals("stop")) {
            streams.remove(parts[1]);
            json(ex, 200, code("stopped"));
        } else if (stream.superseded) {
            json(ex, 409, code("conflict"));
        } else {
            stream.expires = now + ttl * 1000L;
            json(ex, 200, pulse(parts[1], ttl, now));
        }
    }

    private static Map<String, Object> pulse(String pid, long ttl, long now) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("pid", pid);
        reply.put("ttl", ttl);
        reply.put("exp", now + ttl * 1000L);
        return reply;
    }

    // ---- HLS ------------------------------------------------------------------------------------

    /** /hls/<seoName>/master.m3u8, /hls/<seoName>/<bandwidth|audio|subs>/index.m3u8 and segments. */
    private void hls(HttpExchange ex, String[] parts) throws IOException {
        Map<String, Object> program = program(parts[0]);
        long now = System.currentTimeMillis();
        if (program == null || liveState(program, now) == 0 || parts.length < 2) {
            json(ex, 404, code("notfound"));
            return;
        }
        String type = "application/vnd.apple.mpegurl";
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        if (parts[1].equals("master.m3u8")) {
            String[] audio = setting("hls.audio").split(":"), subs = setting("hls.subtitles").split(":");
            sb.append("#EXT-X-VERSION:4\n");
            sb.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"").append(audio[0]).append("\",LANGUAGE=\"")
                    .append(audio[1]).append("\",DEFAULT=YES,AUTOSELECT=YES,URI=\"audio/index.m3u8\"\n");
            sb.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"").append(subs[0]).append("\",LANGUAGE=\"")
                    .append(subs[1]).append("\",DEFAULT=NO,AUTOSELECT=YES,URI=\"subs/index.m3u8\"\n");
            for (String variant : setting("hls.variants").split(",")) {
                String[] v = variant.split(":");
                sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[0]).append(",RESOLUTION=").append(v[1])
                        .append(",AUDIO=\"aud\",SUBTITLES=\"subs\"\n").append(v[0]).append("/index.m3u8\n");
            }
            send(ex, 200, type, sb.toString().getBytes(UTF8));
            return;
        }
        if (parts.length < 3) {
            json(ex, 404, code("notfound"));
            return;
        }
        boolean subtitles = parts[1].equals("subs");
        int segment = Integer.parseInt(setting("hls.segmentSeconds"));
        long total = num(program, "minutes") * 60L;
        long count = (total + segment - 1) / segment;
        if (!parts[2].equals("index.m3u8")) {
            long n = Long.parseLong(parts[2].replaceAll("\\..*", ""));
            if (subtitles) {
                String cue = String.format("WEBVTT\n\n00:00:00.000 --> 00:00:%02d.000\n%s, part %d\n", segment, program.get("name"), n + 1);
                send(ex, 200, "text/vtt; charset=UTF-8", cue.getBytes(UTF8));
            } else {
                byte[] packet = new byte[188];
                Arrays.fill(packet, (byte) 0xFF);
                packet[0] = 0x47;
                packet[1] = 0x1F;
                packet[3] = 0x10;
                send(ex, 200, "video/mp2t", packet);
            }
            return;
        }
        boolean live = liveState(program, now) == 1;
        long first = 0, last = count;
        if (live) {
            last = Math.min(count, (now - begin(program)) / 1000L / segment + 1);
            if (!Boolean.TRUE.equals(program.get("dvr"))) first = Math.max(0, last - Long.parseLong(setting("hls.liveWindow")));
        }
        sb.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(segment).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        else if (first == 0) sb.append("#EXT-X-PLAYLIST-TYPE:EVENT\n");
        for (long n = first; n < last; n++) {
            long seconds = Math.min(segment, total - n * segment);
            sb.append("#EXTINF:").append(seconds).append(".000,\n").append(n).append(subtitles ? ".vtt\n" : ".ts\n");
        }
        if (!live) sb.append("#EXT-X-ENDLIST\n");
        send(ex, 200, type, sb.toString().getBytes(UTF8));
    }

    // ---- images ---------------------------------------------------------------------------------

    /** A 32x18 PNG of one colour taken from the request path. */
    private static byte[] png(int colour) throws IOException {
        int width = 32, height = 18;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(colour >> 16);
                raw.write(colour >> 8);
                raw.write(colour);
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(UTF8);
        writeInt(out, body.length);
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static String date(long millis, String pattern, String zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(millis);
    }
}
