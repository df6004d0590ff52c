package cn.melnotec.app.utils;

import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.util.JsonTool;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The older screens' synchronous request, run on their pool threads. mode is the HTTP method:
 * GET (1, the pairs in the query string) or POST (2, the pairs form-encoded; the callers write it
 * 2 or 0x02). Returns the reply parsed to a map, or null when the request failed.
 */
public class HttpUtil {
    public static final int GET = 1;

    public static Map<String, Object> getResult(String url, List<BasicNameValuePair> params, int mode) {
        try {
            String body = mode == GET
                    ? HttpUtils.request("GET", HttpUtils.withQuery(url, params), null, null)
                    : HttpUtils.request("POST", url, HttpUtils.FORM,
                    URLEncodedUtils.format(params, "UTF-8").getBytes(StandardCharsets.UTF_8));
            return JsonTool.getMapObject(body);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
            return null;
        }
    }
}
