/*
 * Declares a hook that builds the follow-up request from an HTTP response.
 */
package cn.melnotec.app.utils.xutils.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    HttpRequestBase getDirectRequest(HttpResponse httpResponse);
}
