package cn.melnotec.app.utils.xutils.view;

/**
 * The kinds of resource ResLoader loads (and ResInject names).
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize, Drawable,
    Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
