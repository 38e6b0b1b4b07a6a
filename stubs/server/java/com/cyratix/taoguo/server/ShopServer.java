// Stand-in for the shop's server: an in-process HTTP server (JDK HttpServer + Gson) that answers the
// app's API paths from in-memory state loaded from shop-seed.json, and its img/ links with placeholder
// pictures. Tests drive it through the app and use the public methods below (e.g. expire a session).
package com.cyratix.taoguo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class ShopServer {
    private static ShopServer shared;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final HttpServer http;
    private volatile boolean running = true;
    private ObjectName name;
    ShopState st;

    interface Route {
        Object handle(Req q);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail(400, message);
    }

    /** One request: its merged query and form parameters; a handler may set the reply message. */
    static class Req {
        final Map<String, String> p;
        String msg = "操作成功";

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        int i(String k, int def) {
            return num(s(k), def);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** Lets a copy of this class in another Robolectric sandbox (class loader) free the port. */
    public interface Control {
        void stop();
    }

    /** Starts the JVM's one shared server on 127.0.0.1:port, or returns it when already running. */
    public static synchronized ShopServer startShared(int port) {
        if (shared != null && shared.running) return shared;
        try {
            MBeanServer jvm = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.cyratix.taoguo.server:type=ShopServer,port=" + port);
            if (jvm.isRegistered(name)) jvm.invoke(name, "stop", null, null);
            shared = start(port);
            jvm.registerMBean(new StandardMBean((Control) shared::stop, Control.class), name);
            shared.name = name;
            return shared;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A separate server with its own state (port 0 picks a free port). */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        st = ShopState.load(base);
        MemberRoutes.register(this);
        CheckoutRoutes.register(this);
        OrderRoutes.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A path answered without a session. */
    void openRoute(String path, Route r) {
        routes.put(path, r);
        open.add(path);
    }

    String login(int memberId) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, memberId);
        return sid;
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (type == null || type.contains("urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (path.startsWith("img/")) {
            send(ex, 200, "image/png", picture(path));
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        int status = routes.containsKey(path) ? 200 : 404;
        synchronized (this) {
            Req q = new Req(p);
            try {
                Route r = routes.get(path);
                if (r == null) throw new Fail(404, "接口不存在");
                String sid = q.s("session_id");
                if (!open.contains(path)) {
                    if (sid.isEmpty()) throw new Fail(403, "请先登录");
                    if (!sessions.containsKey(sid)) throw new Fail(401, "登录已失效，请重新登录");
                }
                st.expireUnpaid();
                Object data = r.handle(q);
                out.put("code", 200);
                out.put("message", q.msg);
                out.put("data", data == null ? new LinkedHashMap<>() : data);
            } catch (Fail f) {
                out.put("code", f.code);
                out.put("message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.put("code", 500);
                out.put("message", "服务器错误：" + e);
            }
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** A placeholder PNG: one solid rectangle, its colour picked by the name; ad_ pictures are banners. */
    static byte[] picture(String path) throws IOException {
        int[] colours = {0xE57373, 0x81C784, 0x64B5F6, 0xFFB74D, 0xBA68C8, 0x4DB6AC};
        BufferedImage image = new BufferedImage(path.startsWith("img/ad_") ? 360 : 120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colours[Math.floorMod(path.hashCode(), colours.length)]));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    // ---- Java API for tests ----

    /** e.g. "http://127.0.0.1:18089/" */
    public String baseUrl() {
        return base;
    }

    /** A session for the seed member, as app/login/login would give. */
    public synchronized String newSession() {
        return login(st.member.member_id);
    }

    public synchronized void expireSession(String sid) {
        sessions.remove(sid);
    }

    /** Reloads the seed; sessions stay valid. */
    public synchronized void reset() {
        st = ShopState.load(base);
    }

    /** The live state (orders, cart, feedback, signIns, member...); read it while the app is idle. */
    public synchronized ShopState state() {
        return st;
    }

    public void stop() {
        if (!running) return;
        running = false;
        http.stop(0);
        try {
            if (name != null) ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
        } catch (JMException ignored) {
        }
    }
}
