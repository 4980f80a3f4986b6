// Backend stand-in: services/QiniuService (upload token) and the qiniu upload host (form and resumable uploads) plus GET /files/{key}.
package org.rj.stars.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The app uploads through the real qiniu SDK (UploadManager.put(file, key, token, ...)): a multipart POST to
 * the upload host with fields token, key, file (files over the SDK's threshold go through mkblk / bput /
 * mkfile at the host's root, with "Authorization: UpToken ..."). The token and hosts come from
 * GET /image/qiniu_token, built from the request's Host header: upload_url = http://host/upload,
 * cdn_host = http://host/files/ (the app shows cdn_host + key).
 */
public final class FilesApi {

    static final class State {
        /** uptoken -> deadline (unix seconds) */
        final Map<String, Integer> tokens = new HashMap<>();
        /** resumable upload block ctx -> bytes so far */
        final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();
    }

    private static final int EXPIRES = 12 * 3600;

    private FilesApi() {
    }

    static void register(Router r, final Store s) {
        r.get("/image/qiniu_token", q -> {
            int deadline = Store.now() + EXPIRES;
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "stars");
            policy.addProperty("deadline", deadline);
            String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
            String token = "stars:" + b64(Store.sha1((encoded + s.nextId()).getBytes(StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8)) + ":" + encoded;
            s.area(State.class).tokens.put(token, deadline);
            JsonObject o = new JsonObject();
            o.addProperty("cdn_host", q.baseUrl() + "/files/");
            o.addProperty("expires", EXPIRES);
            o.addProperty("upload_url", q.baseUrl() + "/upload");
            o.addProperty("uptoken", token);
            return o;
        });

        Router.Handler formUpload = q -> {
            if (!valid(s, q.form("token"))) {
                return badToken();
            }
            Req.Part file = q.part("file");
            if (file == null) {
                return Reply.json(400, error("file is missing")).type("application/json");
            }
            String key = q.form("key");
            String hash = Store.sha1(file.data);
            if (key == null || key.isEmpty()) {
                key = hash;
            }
            s.putFile(key, file.data, file.contentType);
            return answer(key, hash);
        };
        r.raw("POST", "/upload", formUpload);
        r.raw("POST", "/", formUpload);

        r.raw("POST", "/mkblk/{size}", q -> {
            if (!valid(s, upToken(q))) {
                return badToken();
            }
            String ctx = "blk" + s.nextId();
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(q.body());
            s.area(State.class).blocks.put(ctx, block);
            return chunkAnswer(ctx, q.body(), block.size());
        });

        r.raw("POST", "/bput/{ctx}/{offset}", q -> {
            if (!valid(s, upToken(q))) {
                return badToken();
            }
            ByteArrayOutputStream block = s.area(State.class).blocks.get(q.param("ctx"));
            if (block == null) {
                return Reply.json(701, error("no such block")).type("application/json");
            }
            block.write(q.body());
            return chunkAnswer(q.param("ctx"), q.body(), block.size());
        });

        // /mkfile/{size}[/mimeType/{b64}][/key/{b64}]... ; body = the blocks' ctx, comma separated
        r.raw("POST", "/mkfile/{size}/{rest...}", q -> mkfile(s, q));
        r.raw("POST", "/mkfile/{size}", q -> mkfile(s, q));

        r.raw("GET", "/files/{key...}", q -> {
            String key = q.param("key");
            Store.StoredFile f = s.file(key);
            if (f != null) {
                return Reply.bytes(f.data, f.contentType != null && !f.contentType.startsWith("application/octet")
                        ? f.contentType : guessType(key));
            }
            // shipped files (seed avatars, pictures): stubs/server/resources/files/...
            try (InputStream in = FilesApi.class.getClassLoader().getResourceAsStream("files/" + key)) {
                if (in != null) {
                    return Reply.bytes(in.readAllBytes(), guessType(key));
                }
            }
            return Reply.status(404);
        });
    }

    private static Reply mkfile(Store s, Req q) throws IOException {
        if (!valid(s, upToken(q))) {
            return badToken();
        }
        String rest = q.param("rest");
        String key = null;
        String mime = null;
        if (rest != null) {
            String[] parts = rest.split("/");
            for (int i = 0; i + 1 < parts.length; i += 2) {
                if ("key".equals(parts[i])) {
                    key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
                } else if ("mimeType".equals(parts[i])) {
                    mime = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
                }
            }
        }
        State st = s.area(State.class);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : q.bodyText().split(",")) {
            ByteArrayOutputStream block = st.blocks.remove(ctx.trim());
            if (block == null) {
                return Reply.json(701, error("no such block: " + ctx)).type("application/json");
            }
            block.writeTo(all);
        }
        byte[] data = all.toByteArray();
        String hash = Store.sha1(data);
        if (key == null || key.isEmpty()) {
            key = hash;
        }
        s.putFile(key, data, mime);
        return answer(key, hash);
    }

    private static Reply chunkAnswer(String ctx, byte[] chunk, int offset) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", Store.sha1(chunk));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", offset);
        return Reply.json(200, o).type("application/json").header("X-Reqid", "r" + ctx);
    }

    private static Reply answer(String key, String hash) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        return Reply.json(200, o).type("application/json").header("X-Reqid", "up" + hash.substring(0, 8));
    }

    private static String upToken(Req q) {
        String auth = q.header("Authorization");
        if (auth != null && auth.startsWith("UpToken ")) {
            return auth.substring("UpToken ".length()).trim();
        }
        return null;
    }

    private static boolean valid(Store s, String token) {
        Integer deadline = token == null ? null : s.area(State.class).tokens.get(token);
        return deadline != null && deadline >= Store.now();
    }

    private static Reply badToken() {
        return Reply.json(401, error("bad token")).type("application/json");
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    static String guessType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".gif")) {
            return "image/gif";
        }
        if (k.endsWith(".webp")) {
            return "image/webp";
        }
        if (k.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (k.endsWith(".amr")) {
            return "audio/amr";
        }
        if (k.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
