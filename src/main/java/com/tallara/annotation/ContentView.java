package com.tallara.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给Activity添加注解，将layout布局与Activity绑定
 */
 
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ContentView {
	/**
	 * Activity对应的布局文件id， id = R.layout.xxx
	 */
    public int value();
}
