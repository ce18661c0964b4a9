/*
 * String names of packages, classes and one method. SERVICE_LOADER_INIT spells out GEN_PKG plus
 * DOT plus ServiceLoaderInit, the class shown that calls the generated service inits.
 */
package com.normenia.android.mxcore.constant;

public class Const {

  // map pkg string
  public static final String PKG = "com.normenia.android.mxcore.";
  // generated class pkg name
  public static final String GEN_PKG = "com.normenia.android.mxcore.generated";
  // generated class pkg name
  public static final String GEN_PKG_SERVICE = "com.normenia.android.mxcore.generated.service";
  // mxcore name constant use in package module marked name
  public static final String NAME = "MXCore";

  /**
   * Joins the parts of a name. The generated classes shown, such as ServiceInit_ followed by a
   * long suffix, use this separator.
   */
  public static final String SPLITTER = "_";
  public static final char DOT = '.';

  // init Method name for generated class using
  public static final String INIT_METHOD = "init";
  public static final String SERVICE_LOADER_INIT = "com.normenia.android.mxcore.generated.ServiceLoaderInit";
  /**
   * Names the ServiceLoader whose put method the generated ServiceInit classes call.
   */
  public static final String SERVICE_LOADER_CLASS = "com.normenia.android.mxcore.mod.service.ServiceLoader";

  /**
   * Framework and AndroidX page base classes, referred to by their names.
   */
  public static final String ACTIVITY_CLASS = "android.app.Activity";
  public static final String FRAGMENT_CLASS = "android.app.Fragment";
  public static final String FRAGMENT_V4_CLASS = "androidx.fragment.app.Fragment";

  /**
   * Built from PKG, giving com.normenia.android.mxcore.urd.core.UriHandler. The same PKG prefix
   * applies to every constant below.
   */
  public static final String URI_HANDLER_CLASS = PKG+"urd.core.UriHandler";
  public static final String URI_INTERCEPTOR_CLASS = PKG+"urd.core.UriInterceptor";

  public static final String FRAGMENT_HANDLER_CLASS = PKG+"urd.fragment.FragmentTransactionHandler";

  public static final String PAGE_ANNOTATION_INIT_CLASS = PKG+"urd.common.IPageAnnotationInit";
  public static final String PAGE_ANNOTATION_HANDLER_CLASS = PKG+"urd.common.PageAnnotationHandler";

  public static final String URI_ANNOTATION_INIT_CLASS = PKG+"urd.common.IUriAnnotationInit";
  public static final String URI_ANNOTATION_HANDLER_CLASS = PKG+"urd.common.UriAnnotationHandler";

  public static final String REGEX_ANNOTATION_INIT_CLASS = PKG+"urd.regex.IRegexAnnotationInit";
  public static final String REGEX_ANNOTATION_HANDLER_CLASS = PKG+"urd.regex.RegexAnnotationHandler";
}
