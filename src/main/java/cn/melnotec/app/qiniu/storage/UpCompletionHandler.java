/*
 * Upload completion callback that carries the key, the response info and the parsed JSON response.
 */
package cn.melnotec.app.qiniu.storage;

import cn.melnotec.app.qiniu.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo respInfo, JSONObject response);
}
