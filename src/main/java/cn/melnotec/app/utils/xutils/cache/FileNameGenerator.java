/*
 * Declares one operation that turns a URL string into a file name.
 */
package cn.melnotec.app.utils.xutils.cache;

public interface FileNameGenerator {
    String generate(String url);
}
