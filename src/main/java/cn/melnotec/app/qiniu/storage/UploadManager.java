package cn.melnotec.app.qiniu.storage;

import android.os.Handler;
import android.os.Looper;

import cn.melnotec.app.qiniu.http.PostArgs;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.utils.StringMap;
import cn.melnotec.app.utils.ThreadPollUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file to the storage host on a pool thread: a multipart/form-data POST of the fields
 * token and key (plus the options' params) and the file's bytes as part "file". The body goes out
 * in chunks; before each one the cancellation signal is checked, after each one the progress
 * handler gets the share sent so far (1.0 after the last). Progress and completion run on the main
 * thread; the completion gets the reply's JSON object, or null when cancelled, failed before a
 * reply, or the reply is no JSON object.
 */
public final class UploadManager {
    static final String UPLOAD_URL = "https://upload.example/";
    private static final int CHUNK = 16 * 1024;

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completion, UploadOptions options) {
        final UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
        ThreadPollUtil.getInstance().execute(() -> {
            JSONObject[] reply = new JSONObject[1];
            ResponseInfo info = upload(filePath, key, token, opt, reply);
            onMain(() -> completion.complete(key, info, reply[0]));
        });
    }

    private static ResponseInfo upload(String filePath, String key, String token, UploadOptions opt, JSONObject[] reply) {
        if (opt.cancelled()) {
            return new ResponseInfo(ResponseInfo.Cancelled, "cancelled");
        }
        PostArgs args = new PostArgs();
        args.params = new StringMap().put("token", token).put("key", key);
        if (opt.params != null) {
            for (Map.Entry<String, String> e : opt.params.entrySet()) {
                args.params.put(e.getKey(), e.getValue());
            }
        }
        args.mimeType = opt.mimeType != null ? opt.mimeType : "application/octet-stream";
        args.file = new File(filePath);
        args.fileName = args.file.getName();
        try {
            args.data = Files.readAllBytes(args.file.toPath());
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.InvalidFile, e.toString());
        }
        String boundary = "----" + UUID.randomUUID();
        byte[] body = body(args, boundary);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            for (int sent = 0; sent < body.length; ) {
                if (opt.cancelled()) {
                    return new ResponseInfo(ResponseInfo.Cancelled, "cancelled");
                }
                int n = Math.min(CHUNK, body.length - sent);
                out.write(body, sent, n);
                sent += n;
                double percent = (double) sent / body.length;
                if (opt.progressHandler != null) {
                    onMain(() -> opt.progressHandler.progress(key, percent));
                }
            }
            out.close();
            int code = conn.getResponseCode();
            // a streamed request gets no error body for 401, so the status stands in for it
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "HTTP " + code : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                reply[0] = new JSONObject(text);
            } catch (JSONException e) {
                reply[0] = null;
            }
            return new ResponseInfo(code, code == 200 ? null : text);
        } catch (IOException e) {
            return new ResponseInfo(ResponseInfo.NetworkError, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] body(PostArgs args, String boundary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : args.params.map().entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n");
        }
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + args.fileName + "\"\r\nContent-Type: " + args.mimeType + "\r\n\r\n");
        out.writeBytes(args.data);
        write(out, "\r\n--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
