/*
 * Lets an upload entity take the handler that receives its progress updates.
 */
package cn.melnotec.app.utils.xutils.http.client.entity;

import cn.melnotec.app.utils.xutils.http.callback.RequestCallBackHandler;

public interface UploadEntity {

    void setCallBackHandler(RequestCallBackHandler callBackHandler);
}
