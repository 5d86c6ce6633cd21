package com.talveto.penzai.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, which is not reachable here: an HTTP server on
 * localhost:8090 answering every path under /api (the app's APIRoot is
 * http://localhost:8090/api). Paths match case-insensitively, with or without the trailing
 * slash. The endpoints live in section files (StartApi, AccountApi, ProductApi, ContentApi,
 * OrderApi, PointsApi, ShopApi) that register their routes here; the state is in {@link Store}.
 * A second server on 127.0.0.1:80 answers the outside hosts that runs point at this machine
 * (stubs/server/hosts): their routes are "//host/path", e.g. "//api.map.baidu.com/geocoder/v2/".
 */
public final class BackendServer {
    public static final int PORT = 8090;
    /** What the app's GlobalVariableBean.APIRoot points at. */
    public static final String ROOT = "http://localhost:" + PORT + "/api";
    /** Where the outside hosts are answered. */
    public static final int OUTSIDE_PORT = 80;

    /** Answers one request; may throw {@link Reply.Stop} to end with a given reply. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static BackendServer running;

    private final Store store = Store.load();
    private final Map<String, Handler> routes = new HashMap<>();

    private BackendServer() throws IOException {
        StartApi.register(this);
        AccountApi.register(this);
        ProductApi.register(this);
        ContentApi.register(this);
        OrderApi.register(this);
        PointsApi.register(this);
        ShopApi.register(this);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        try {
            HttpServer outside = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), OUTSIDE_PORT), 0);
            outside.setExecutor(pool);
            outside.createContext("/", this::serve);
            outside.start();
        } catch (IOException e) {
            System.err.println("[backend] outside hosts not answered, cannot listen on port " + OUTSIDE_PORT + ": " + e);
        }
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on port " + PORT, e);
            }
        }
        return running;
    }

    public Store store() {
        return store;
    }

    /** Registers a handler for a path below /api, e.g. "/appcg/login/". */
    public void route(String path, Handler handler) {
        routes.put(normalise(path), handler);
    }

    private static String normalise(String path) {
        String p = path.toLowerCase();
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String full = exchange.getRequestURI().getPath();
            if (exchange.getLocalAddress().getPort() != PORT) {
                full = "/api//" + exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "") + full;
            }
            boolean api = full.startsWith("/api/");
            byte[] body = readAll(exchange.getRequestBody());
            Reply reply;
            synchronized (store) {
                Request request = new Request(store, exchange.getRequestMethod(), api ? full.substring(4) : full,
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body);
                reply = api ? dispatch(request) : unknown(request);
            }
            byte[] out = reply.body();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Request request) {
        Handler handler = routes.get(normalise(request.path()));
        if (handler != null) {
            try {
                return handler.handle(request);
            } catch (Reply.Stop stop) {
                return stop.reply;
            } catch (Exception e) {
                System.err.println("[backend] " + request.path() + " failed: " + e);
                e.printStackTrace();
                return Reply.fail("服务器错误");
            }
        }
        Upload file = store.files.get(request.path());
        if (file != null) {
            return Reply.file(file.contentType, file.bytes);
        }
        String lower = request.path().toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return Reply.file("image/png", picture(request.path().substring(request.path().lastIndexOf('/') + 1)));
        }
        return unknown(request);
    }

    private static Reply unknown(Request request) {
        System.err.println("[backend] 接口不存在: " + request.method() + " " + request.path() + " " + request.paramMap());
        return Reply.fail("接口不存在");
    }

    /** A one-colour PNG whose colour comes from the name, so different pictures differ. */
    static byte[] picture(String name) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend replacement listening on " + ROOT);
        Thread.currentThread().join();
    }
}
