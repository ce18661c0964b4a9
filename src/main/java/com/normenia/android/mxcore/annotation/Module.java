/*
 * Type annotation declaring provided interfaces, optional keys and a singleton flag. Class
 * retention keeps it out of reach of runtime reflection.
 */
package com.normenia.android.mxcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Module {

  String[] key() default {};
  Class[] interfaces();
  boolean singleton() default false;

}
