package standin;

import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

/** Upload tokens, the cloud-upload host (POST "/" with token, key, file) and the media host (GET "/<key>"). */
final class UploadRoutes {
    private UploadRoutes() { }

    /** {"code":"200","data":{field:token}}; the token is remembered in table "tokens". */
    static Object token(Request q, String field) {
        String token = "up-" + UUID.randomUUID();
        Store.insert("tokens", Store.row("token", token, "path", q.path, "fileName", q.get("fileName")));
        return Store.row("code", "200", "data", Store.row(field, token));
    }

    /** Keeps the file part's bytes under key (the hash when no key) in table "uploads"; answers {hash, key}. */
    static Object upload(Request q) throws Exception {
        String token = q.get("token");
        if (token == null || Store.find("tokens", "token", token) == null) return Reply.json(401, Map.of("error", "bad token"));
        Request.Part file = q.files.get("file");
        if (file == null) return Reply.json(400, Map.of("error", "no file part"));
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file.bytes()));
        String key = q.get("key") == null || q.get("key").isEmpty() ? hash : q.get("key");
        Store.delete("uploads", "key", key);
        Store.insert("uploads", Store.row("key", key, "hash", hash, "size", file.bytes().length, "token", token, "bytes", file.bytes()));
        return Store.row("hash", hash, "key", key);
    }

    /** The bytes of the upload whose key is the path (without "/"), or null when there is none. */
    static Reply media(Request q) {
        Map<String, Object> up = "GET".equals(q.method) ? Store.find("uploads", "key", q.path.substring(1)) : null;
        if (up == null) return null;
        String type = URLConnection.guessContentTypeFromName(q.path);
        return new Reply(200, type == null ? "application/octet-stream" : type, (byte[]) up.get("bytes"));
    }
}
