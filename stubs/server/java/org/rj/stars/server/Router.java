// Backend stand-in: a tiny router (method + path pattern with {params} -> handler), served under /v1 and /v2.
package org.rj.stars.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Areas register their routes here:
 * <pre>
 *   r.get("/user/{user_id}", q -> ...);          // plain JSON (Callback&lt;T&gt;), under /v1 and /v2
 *   r.postResult("/x/y", q -> ...);              // the returned object is wrapped in a ResultBean (ServiceResult&lt;T&gt;)
 *   r.v1().get("/user/coin", ...);               // only under /v1 (when v1 and v2 answer different shapes)
 *   r.raw("POST", "/upload", q -> ...);          // outside the API prefixes (upload host, files, analytics, youku)
 * </pre>
 * A handler returns a {@link Reply}, or any other object (sent as plain JSON on plain routes, as the
 * ResultBean's result on result routes), or null (an empty 200 on plain routes, {@code ok(null)} on
 * result routes). It may also throw a Reply. {@link Req#me()} answers "not logged in": 401 on plain
 * routes, retcode 1 (NO_LOGIN) on result routes.
 * <p>
 * {@code {name}} matches one path segment, {@code {name...}} the rest of the path. Literal segments win
 * over {params}; a version-only route wins over one served under both versions. Registering the same
 * method + pattern twice fails at start, so two areas cannot silently take the same endpoint.
 * <p>
 * Handlers run one at a time (under the store's lock), so areas need no synchronization of their own.
 * Unknown routes answer 404 and print a line, so missing endpoints are visible.
 */
public final class Router {

    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    static final class NoLogin extends RuntimeException {
        NoLogin() {
            super("not logged in", null, false, false);
        }
    }

    static final class Route {
        final String method;
        /** "*" = /v1 and /v2, "v1"/"v2" = one version, null = raw (no version prefix) */
        final String version;
        final String pattern;
        final String[] segs;
        final boolean result;
        final Handler handler;

        Route(String method, String version, String pattern, boolean result, Handler handler) {
            this.method = method;
            this.version = version;
            this.pattern = pattern;
            this.segs = split(pattern);
            this.result = result;
            this.handler = handler;
        }

        int literals() {
            int n = 0;
            for (String s : segs) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            return n;
        }

        boolean match(String[] path, Map<String, String> out) {
            for (int i = 0; i < segs.length; i++) {
                String s = segs[i];
                if (s.startsWith("{") && s.endsWith("...}")) {
                    if (i >= path.length) {
                        return false;
                    }
                    out.put(s.substring(1, s.length() - 4), String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return true;
                }
                if (i >= path.length) {
                    return false;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    out.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return segs.length == path.length;
        }
    }

    private final List<Route> routes;
    private final String version;
    private final Store store;

    Router(Store store) {
        this(new ArrayList<Route>(), "*", store);
    }

    private Router(List<Route> routes, String version, Store store) {
        this.routes = routes;
        this.version = version;
        this.store = store;
    }

    /** Routes registered through this view are served under /v1 only. */
    public Router v1() {
        return new Router(routes, "v1", store);
    }

    /** Routes registered through this view are served under /v2 only. */
    public Router v2() {
        return new Router(routes, "v2", store);
    }

    public Router get(String path, Handler h) {
        return add("GET", version, path, false, h);
    }

    public Router post(String path, Handler h) {
        return add("POST", version, path, false, h);
    }

    public Router getResult(String path, Handler h) {
        return add("GET", version, path, true, h);
    }

    public Router postResult(String path, Handler h) {
        return add("POST", version, path, true, h);
    }

    /** A route outside /v1 and /v2 (full path), answered as plain JSON / bytes. */
    public Router raw(String method, String fullPath, Handler h) {
        return add(method, null, fullPath, false, h);
    }

    private Router add(String method, String version, String pattern, boolean result, Handler h) {
        synchronized (routes) {
            for (Route r : routes) {
                if (r.method.equals(method) && String.valueOf(r.version).equals(String.valueOf(version))
                        && String.join("/", r.segs).equals(String.join("/", split(pattern)))) {
                    throw new IllegalStateException("route registered twice: " + method + " "
                            + (version == null ? "" : "/" + version) + pattern);
                }
            }
            routes.add(new Route(method, version, pattern, result, h));
        }
        return this;
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }

    private static String decode(String seg) {
        // percent-decoding only: '+' stays '+' in paths
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < seg.length(); i++) {
            char c = seg.charAt(i);
            if (c == '%' && i + 2 < seg.length()) {
                try {
                    out.write(Integer.parseInt(seg.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                    // fall through: keep the '%'
                }
            }
            byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- HTTP

    HttpHandler httpHandler(final String defaultHost) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex, defaultHost);
                } catch (Throwable t) {
                    StarServer.log("error serving " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + t);
                    t.printStackTrace();
                    try {
                        ex.sendResponseHeaders(500, -1);
                    } catch (IOException ignored) {
                        // headers already sent
                    }
                } finally {
                    ex.close();
                }
            }
        };
    }

    private void serve(HttpExchange ex, String defaultHost) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        String version = null;
        String rest = rawPath;
        if (rawPath.equals("/v1") || rawPath.startsWith("/v1/")) {
            version = "v1";
            rest = rawPath.substring(3);
        } else if (rawPath.equals("/v2") || rawPath.startsWith("/v2/")) {
            version = "v2";
            rest = rawPath.substring(3);
        }
        String[] segs = split(rest);
        for (int i = 0; i < segs.length; i++) {
            segs[i] = decode(segs[i]);
        }

        Route best = null;
        Map<String, String> bestParams = null;
        int bestScore = -1;
        synchronized (routes) {
            for (Route r : routes) {
                if (!r.method.equalsIgnoreCase(method)) {
                    continue;
                }
                if (version == null ? r.version != null : !(r.version != null && (r.version.equals("*") || r.version.equals(version)))) {
                    continue;
                }
                Map<String, String> params = new java.util.LinkedHashMap<>();
                if (!r.match(segs, params)) {
                    continue;
                }
                int score = r.literals() * 2 + ("*".equals(r.version) ? 0 : 1);
                if (score > bestScore) {
                    best = r;
                    bestParams = params;
                    bestScore = score;
                }
            }
        }

        byte[] body = readAll(ex.getRequestBody());
        if (best == null) {
            StarServer.log("no route: " + method + " " + ex.getRequestURI());
            send(ex, Reply.status(404), "http://" + defaultHost);
            return;
        }
        Req q = new Req(method, "/" + String.join("/", segs), version, ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders(), body, store, defaultHost);
        q.params.putAll(bestParams);
        if (StarServer.verbose) {
            StarServer.log(method + " " + ex.getRequestURI() + " -> " + best.pattern);
        }

        Reply reply;
        synchronized (store) {
            reply = run(best, q);
        }
        send(ex, reply, q.baseUrl());
    }

    private static Reply run(Route route, Req q) {
        try {
            Object out = route.handler.handle(q);
            if (out instanceof Reply) {
                return (Reply) out;
            }
            if (route.result) {
                return Reply.ok(out);
            }
            return out == null ? Reply.empty() : Reply.json(out);
        } catch (Reply r) {
            return r;
        } catch (NoLogin n) {
            return route.result ? Reply.code(1, "not logged in") : Reply.status(401);
        } catch (Exception e) {
            StarServer.log("handler failed for " + q.method + " " + q.path + ": " + e);
            e.printStackTrace();
            return route.result ? Reply.code(3, String.valueOf(e)) : Reply.status(500);
        }
    }

    private static void send(HttpExchange ex, Reply reply, String baseUrl) throws IOException {
        byte[] out = reply.body(baseUrl);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (out == null || out.length == 0 || head) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
