package com.tallara.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给控件添加注解在View类变量变量上，java反射，利用android反射机制对控件赋值
 */
 
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {
	/**
	 * 控件id,com.lanvelix.cbframework.R.id.xxx
	 */
    public int value();
}
