// Backend stand-in: one HTTP answer (ResultBean JSON, plain JSON, bare status or bytes); throwable from handlers.
package org.rj.stars.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What a handler answers. Handlers either return one (or any other object, see {@link Router}) or throw
 * one from anywhere ({@code throw Reply.status(406)}).
 * <p>
 * JSON answers are kept as a tree until they are sent: every string that starts with {@code /files/}
 * is then turned into an absolute URL built from the request's Host header, so seed data and areas
 * may keep file references host-free ({@code "avatar": "/files/seed/star1.png"}).
 */
public final class Reply extends RuntimeException {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final JsonElement json;
    final byte[] bytes;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, JsonElement json, byte[] bytes, String contentType) {
        super(null, null, false, false);
        this.status = status;
        this.json = json;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    /** Plain JSON: the bean itself, for methods whose callback is {@code Callback<T>}. */
    public static Reply json(Object bean) {
        return new Reply(200, tree(bean), null, "application/json; charset=UTF-8");
    }

    /** {@code {"retcode":0,"retmsg":"","result":...}} for methods whose callback is a ServiceResult / ResultBean. */
    public static Reply ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("retmsg", "");
        o.add("result", tree(result));
        return new Reply(200, o, null, "application/json; charset=UTF-8");
    }

    /** A ResultBean error: {@code {"retcode":retcode,"retmsg":msg}} (codes in services/result/ResultCode). */
    public static Reply code(int retcode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", retcode);
        o.addProperty("retmsg", msg == null ? "" : msg);
        return new Reply(200, o, null, "application/json; charset=UTF-8");
    }

    /** A bare HTTP status with an empty body (the app reads some errors from the status alone). */
    public static Reply status(int status) {
        return new Reply(status, null, null, null);
    }

    /** An empty 200 (enough for {@code Callback<Response>} methods). */
    public static Reply empty() {
        return status(200);
    }

    /** Raw bytes (files). */
    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, null, data, contentType == null ? "application/octet-stream" : contentType);
    }

    /** JSON with another status (e.g. the upload host's {"error":...} answers). */
    public static Reply json(int status, Object bean) {
        return new Reply(status, tree(bean), null, "application/json");
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The same answer with another content type (the qiniu SDK wants exactly "application/json"). */
    public Reply type(String contentType) {
        Reply r = new Reply(status, json, bytes, contentType);
        r.headers.putAll(headers);
        return r;
    }

    public static JsonElement tree(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        return GSON.toJsonTree(o);
    }

    byte[] body(String baseUrl) {
        if (bytes != null) {
            return bytes;
        }
        if (json == null) {
            return null;
        }
        return GSON.toJson(absolute(json.deepCopy(), baseUrl)).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonElement absolute(JsonElement e, String baseUrl) {
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString() && p.getAsString().startsWith("/files/")) {
                return new JsonPrimitive(baseUrl + p.getAsString());
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, absolute(a.get(i), baseUrl));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entries = o.entrySet();
            for (Map.Entry<String, JsonElement> en : entries) {
                en.setValue(absolute(en.getValue(), baseUrl));
            }
            return o;
        }
        return e;
    }
}
