/*
 * Builds the whole request body in memory, so the file's bytes are held in full, then sends it
 * with one HttpUtils.request call and parses the reply with JsonTool. Each call of upload delivers
 * exactly one message to the handler.
 */
package cn.melnotec.app.utils;

import android.os.Handler;

import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.util.JsonTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a map as multipart/form-data on a pool thread: the "image" entry is the path of a local
 * file, sent as a file part; every other non-null entry is a text field. The reply, parsed to
 * Map<String,Object> (null when the upload failed), goes to the handler as message {@code what},
 * 100 unless given.
 */
public class UploadImage {
    /**
     * Only an entry with exactly this key is read from disk; any other key's value is sent as text
     * through toString.
     */
    private static final String FILE_KEY = "image";
    private final Handler handler;

    public UploadImage(Handler handler) {
        this.handler = handler;
    }

    public void upload(Map<String, Object> params, String url) {
        upload(params, url, 100);
    }

    public void upload(final Map<String, Object> params, final String url, final int what) {
        ThreadPollUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = null;
                try {
                    // A random boundary is used so that it is very unlikely to appear inside the
                    // file's bytes or a field value.
                    String boundary = "----" + UUID.randomUUID();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // A null value yields no part at all, not an empty field.
                        if (entry.getValue() == null) {
                            continue;
                        }
                        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
                        if (FILE_KEY.equals(entry.getKey())) {
                            File file = new File(entry.getValue().toString());
                            // The type is guessed from the name's extension; an unknown extension
                            // falls back to application/octet-stream.
                            String type = URLConnection.guessContentTypeFromName(file.getName());
                            write(body, head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                            body.write(Files.readAllBytes(file.toPath()));
                        } else {
                            write(body, head + "\r\n\r\n" + entry.getValue());
                        }
                        // Every part, text or file, ends with CRLF before the next boundary line.
                        write(body, "\r\n");
                    }
                    write(body, "--" + boundary + "--\r\n");
                    result = JsonTool.getMapObject(HttpUtils.request("POST", url,
                            "multipart/form-data; boundary=" + boundary, body.toByteArray()));
                } catch (Exception e) {
                    // An unreadable file, a failed request or an unparsable reply all leave result
                    // null.
                    ExceptionUtil.handle(e);
                }
                // This is outside the try, so the handler gets its message even when the upload
                // failed.
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        });
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
