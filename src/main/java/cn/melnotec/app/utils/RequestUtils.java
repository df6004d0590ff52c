/*
 * Builds the signed query parameters sent with every request. Each builder creates one timestamp
 * and uses it both as a parameter and as the input to the signature. The two builders differ only
 * in app key and sign function.
 */
package cn.melnotec.app.utils;

import cn.melnotec.app.utils.xutils.http.RequestParams;

public class RequestUtils {
    public static RequestParams getRequestParams() {
        // The single timestamp is reused for the sign so that both values refer to the same
        // moment.
        String timestamp = StringUtils.createTimestamp();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appkey", "YOUR_APP_KEY");
        params.addQueryStringParameter("timestamp", timestamp);
        params.addQueryStringParameter("sign", StringUtils.createSign(timestamp));
        return params;
    }

    /**
     * Uses the second key, so the sign must come from createSign2 to match it.
     */
    public static RequestParams getRequestParams2() {
        String timestamp = StringUtils.createTimestamp();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appkey", "YOUR_APP_KEY_2");
        params.addQueryStringParameter("timestamp", timestamp);
        params.addQueryStringParameter("sign", StringUtils.createSign2(timestamp));
        return params;
    }
}
