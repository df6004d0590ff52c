package cn.melnotec.app.huanxin.domain;

/**
 * Plain holder with public fields and no checks, so any field may be zero or null.
 */
public class VideoEntity {
    // id
    public int ID;
    // 视频文件路径
    public String filePath;
    // 大小
    public int size;
    // 持续时间
    public int duration;
    // 名字
    public String title;
}
