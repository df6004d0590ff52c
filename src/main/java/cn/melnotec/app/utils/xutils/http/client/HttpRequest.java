package cn.melnotec.app.utils.xutils.http.client;

/**
 * Holds the request methods callers pass to HttpUtils.send.
 */
public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
