/*
 * One part of a multipart body: it writes its bytes to a stream, may name a file, and takes
 * callback info from MultipartEntity.
 */
package cn.melnotec.app.utils.xutils.http.client.multipart.content;

import cn.melnotec.app.utils.xutils.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    void writeTo(OutputStream out) throws IOException;

    /**
     * @return The file name of the content.
     */
    String getFilename();
    
    void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
    
}
