/*
 * Plain holder for POST request parts: a parameter map, a MIME type, a file or byte payload, and a
 * file name.
 */
package cn.melnotec.app.qiniu.http;

import cn.melnotec.app.qiniu.utils.StringMap;

import java.io.File;

public final class PostArgs {

    public StringMap params;
    public String    mimeType;
    public File      file;
    public byte[]    data;
    public String    fileName;
}
