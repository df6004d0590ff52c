/*
 * Two multipart encoding modes: strict or browser-compatible.
 */
package cn.melnotec.app.utils.xutils.http.client.multipart;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE,

}
