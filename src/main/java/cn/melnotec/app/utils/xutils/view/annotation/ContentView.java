/*
 * Runtime-retained annotation with one int, read by reflection. It is allowed only on types, so
 * putting it on a field or method fails to compile.
 */
package cn.melnotec.app.utils.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用法: 1. 注入布局：在Activity中, 添加注解(annotation), 表示这个类需要注入布局ID.
 * ContentView(R.layout.main)
 * 2. 注入控件：在Activity中，添加注解(annotation),
 * 表示这个控件需要注入ID.ViewInject(R.layout.main)
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    public int value(); // 获取ContentView的id
}
