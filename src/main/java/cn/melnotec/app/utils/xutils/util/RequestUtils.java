/*
 * Builds RequestParams that carry an app key, a timestamp and a signature as query parameters. The
 * two methods differ only in the key and in which StringUtils signing method they call. Each reads
 * the timestamp once, so the signature is computed from the exact string that is sent.
 */
package cn.melnotec.app.utils.xutils.util;

import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;

public class RequestUtils {
    /**
     * 方法 getRequestParams
     *
     * @return
     * @功能说明：生成带时间戳和签名的请求参数
     */
    public static RequestParams getRequestParams() {
        String timestamp = StringUtils.createTimestamp();//生成时间戳
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appkey", "YOUR_APP_KEY");
        params.addQueryStringParameter("timestamp", timestamp);
        // The signature uses the same timestamp string added above; reading a second timestamp
        // here could sign a different value than the one sent.
        params.addQueryStringParameter("sign", StringUtils.createSign(timestamp));
        return params;
    }

    /**
     * 方法 getRequestParams2
     *
     * @return
     * @功能说明：生成带时间戳和签名的请求参数
     */
    public static RequestParams getRequestParams2() {
        String timestamp = StringUtils.createTimestamp();//生成时间戳
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appkey", "YOUR_APP_KEY_2");
        params.addQueryStringParameter("timestamp", timestamp);
        params.addQueryStringParameter("sign", StringUtils.createSign2(timestamp));
        return params;
    }


}
