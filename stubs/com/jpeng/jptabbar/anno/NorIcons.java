// 替身：JPTabBar（任何仓库都不提供）的注解，按应用的调用写成：标在宿主 Activity 的静态字段上，未选中图标（int[]）。
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NorIcons {
}
