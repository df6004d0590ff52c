/*
 * Declares an empty class with no fields or methods.
 */
package cn.melnotec.app.network_video;

public class VideoModel {

}
