/*
 * Class-retained type annotation carrying a regex, a contain-regex, an exported flag, interceptor
 * classes and an integer priority, all with defaults.
 */
package com.normenia.android.mxcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface URDRegex {

  String regex() default "";
  String containRegex() default "";
  boolean exported() default false;
  Class[] interceptors() default {};
  int priority() default 0;
}
