package cn.melnotec.app.utils.xutils.http.client.multipart;

/**
 * The multipart entity's upload state that its parts (ContentBody) are handed.
 */
public class MultipartEntity {

    /** What a part reports its written bytes to. */
    public static class CallBackInfo {
    }
}
