package cn.melnotec.app.utils.xutils.http.client.multipart.content;

/**
 * Describes one part of a multipart entity; ContentBody adds its content.
 */
public interface ContentDescriptor {
}
