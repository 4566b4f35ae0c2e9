/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: marks a field bound to a view
 * of the screen's layout, with the names of its click handlers.
 */
package com.galberio.easyandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FFViewInject {
	int id();

	String click() default "";

	String itemClick() default "";

	String itemLongClick() default "";
}
