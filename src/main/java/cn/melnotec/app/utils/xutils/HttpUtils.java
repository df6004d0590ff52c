package cn.melnotec.app.utils.xutils;

import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest.HttpMethod;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a request on a pool thread over HttpURLConnection and hands the reply body to the
 * callback. Query-string params go in the URL; body params are form-encoded (UTF-8) for POST and
 * added to the URL for GET. A GET reply is kept in memory per full URL for the cache expiry in
 * force (the current one if set, else the default), so the same GET within it is not sent again.
 */
public class HttpUtils {
    public static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final int TIMEOUT = 15 * 1000;
    private static final Map<String, Cached> cache = new ConcurrentHashMap<String, Cached>();
    private static long defaultExpiry = 60 * 1000;
    private long currentExpiry = -1;

    public void configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
    }

    public void send(final HttpMethod method, String url, RequestParams params, final MyHttpRequestCallBack callBack) {
        final boolean get = method == HttpMethod.GET;
        List<NameValuePair> query = new ArrayList<NameValuePair>(params.getQueryStringParams());
        if (get) {
            query.addAll(params.getBodyParams());
        }
        final String fullUrl = withQuery(url, query);
        final byte[] form = get ? null : URLEncodedUtils.format(params.getBodyParams(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        final long expiry = currentExpiry >= 0 ? currentExpiry : defaultExpiry;
        ThreadPollUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    Cached hit = get ? cache.get(fullUrl) : null;
                    if (hit != null && hit.until > System.currentTimeMillis()) {
                        body = hit.body;
                    } else {
                        body = request(method.name(), fullUrl, FORM, form);
                        if (get && expiry > 0) {
                            cache.put(fullUrl, new Cached(System.currentTimeMillis() + expiry, body));
                        }
                    }
                } catch (Exception e) {
                    callBack.onFailure(e);
                    return;
                }
                callBack.onSuccess(body);
            }
        });
    }

    /** The URL with the pairs appended as its query string (after '&' when it has one already). */
    public static String withQuery(String url, List<? extends NameValuePair> pairs) {
        if (pairs.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
    }

    /**
     * Sends one request on the calling thread and returns the reply body read as UTF-8; body null
     * sends none. A reply that is not 2xx throws IOException.
     */
    public static String request(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + method + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static final class Cached {
        final long until;
        final String body;

        Cached(long until, String body) {
            this.until = until;
            this.body = body;
        }
    }
}
