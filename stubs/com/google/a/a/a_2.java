// Stand-in for Gson under obfuscated names (com.google.a.*).
package com.google.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Gson's @Expose under its obfuscated name: a() is "serialize". Like @Expose it has
 * an effect only on a Gson built with excludeFieldsWithoutExposeAnnotation, which this project
 * never does.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {

	boolean a() default true;
}
