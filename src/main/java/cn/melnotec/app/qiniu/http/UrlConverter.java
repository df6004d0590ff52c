/*
 * Maps one URL string to another through a single convert method.
 */
package cn.melnotec.app.qiniu.http;

public interface UrlConverter {
    String convert(String url);
}
