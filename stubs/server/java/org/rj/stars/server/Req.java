// Backend stand-in: one HTTP request as handlers see it (path/query/form/JSON/multipart/headers, current user).
package org.rj.stars.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Req {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    /** The path without the /v1 or /v2 prefix. */
    public final String path;
    /** "v1", "v2", or null for routes outside the API (upload host, files, analytics...). */
    public final String version;
    public final Store store;
    final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> query;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Map<String, Part> parts = new LinkedHashMap<>();
    private final Headers headers;
    private final byte[] body;
    private final String defaultHost;

    Req(String method, String path, String version, String rawQuery, Headers headers, byte[] body,
        Store store, String defaultHost) {
        this.method = method;
        this.path = path;
        this.version = version;
        this.headers = headers;
        this.body = body == null ? new byte[0] : body;
        this.store = store;
        this.defaultHost = defaultHost;
        this.query = parseUrlEncoded(rawQuery);
        String type = header("Content-Type");
        if (type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseUrlEncoded(new String(this.body, StandardCharsets.UTF_8)));
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type);
            }
        }
    }

    // ---- path params

    public String param(String name) {
        return params.get(name);
    }

    public int paramInt(String name) {
        return toInt(params.get(name), 0);
    }

    // ---- query params (@Query)

    public String query(String name) {
        return query.get(name);
    }

    public int queryInt(String name, int def) {
        return toInt(query.get(name), def);
    }

    public long queryLong(String name, long def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double queryDouble(String name, double def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- form fields (@FormUrlEncoded @Field, and the text parts of a multipart body)

    public String form(String name) {
        return form.get(name);
    }

    public int formInt(String name, int def) {
        return toInt(form.get(name), def);
    }

    // ---- bodies

    /** The @Body JSON mapped onto a class (Gson). */
    public <T> T json(Class<T> type) {
        return Reply.GSON.fromJson(bodyText(), type);
    }

    /** The @Body JSON as a tree (an empty object when there is no body). */
    public JsonObject jsonObject() {
        String text = bodyText();
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public byte[] body() {
        return body;
    }

    public Part part(String name) {
        return parts.get(name);
    }

    // ---- headers and session

    public String header(String name) {
        return headers == null ? null : headers.getFirst(name);
    }

    /** The token the app sends in the "token" header once logged in. */
    public String token() {
        return header("token");
    }

    /** The logged-in user, or null. */
    public Store.User user() {
        return store.userByToken(token());
    }

    /** The logged-in user; answers "not logged in" (401, or retcode 1 on ResultBean routes) when there is none. */
    public Store.User me() {
        Store.User u = user();
        if (u == null) {
            throw new Router.NoLogin();
        }
        return u;
    }

    /** host[:port] the client used (the Host header). */
    public String host() {
        String h = header("Host");
        return h == null || h.isEmpty() ? defaultHost : h;
    }

    /** The Host header's host name alone. */
    public String hostName() {
        String h = host();
        if (h.startsWith("[")) {
            int end = h.indexOf(']');
            return h.substring(0, end + 1);
        }
        int colon = h.indexOf(':');
        return colon < 0 ? h : h.substring(0, colon);
    }

    /** "http://" + Host header: the base of every absolute URL the server hands out. */
    public String baseUrl() {
        return "http://" + host();
    }

    /** An absolute URL for a server path ("/files/x" becomes "http://host/files/x"); URLs pass through. */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || !pathOrUrl.startsWith("/")) {
            return pathOrUrl;
        }
        return baseUrl() + pathOrUrl;
    }

    // ---- parsing

    static int toInt(String v, int def) {
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delim.length;
            int end = marks.get(m + 1);
            // skip the CRLF after the delimiter, drop the CRLF before the next one
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] sep = {'\r', '\n', '\r', '\n'};
            int headEnd = indexOf(body, sep, start);
            if (headEnd < 0 || headEnd > end) {
                continue;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name == null) {
                continue;
            }
            Part part = new Part(name, filename, type, data);
            parts.put(name, part);
            if (filename == null) {
                form.put(name, part.text());
            }
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public Map<String, String> queryMap() {
        return Collections.unmodifiableMap(query);
    }

    public Map<String, String> formMap() {
        return Collections.unmodifiableMap(form);
    }
}
