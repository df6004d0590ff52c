/*
 * Runtime-retained field annotation that gives a resource id and the ResType, the same enum
 * ResLoader switches on.
 */
package cn.melnotec.app.utils.xutils.view.annotation;

import cn.melnotec.app.utils.xutils.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResInject {
    int id();

    ResType type();
}
