/*
 * Declares a runtime-visible annotation for fields, with one include option taken from Inclusion
 * that defaults to NON_DEFAULT.
 */
package com.branevex.db.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonSerialize {

  public enum Inclusion {
    ALWAYS,
    NON_NULL,
    NON_DEFAULT,
    NON_EMPTY
  }

  Inclusion include() default Inclusion.NON_DEFAULT;
}
