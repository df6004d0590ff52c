/*
 * Callback that receives a request's ResponseInfo and its parsed JSON body.
 */
package cn.melnotec.app.qiniu.http;

import org.json.JSONObject;

public interface CompletionHandler {
    void complete(ResponseInfo respInfo, JSONObject response);
}
