/*
 * Each implementation registers its handlers on the given RegexAnnotationHandler when init is
 * called.
 */
package com.normenia.android.mxcore.urd.regex;

/**
 * Implemented by the generated RegexAnnotationInit_* classes, one per @URDRegex handler.
 */
public interface IRegexAnnotationInit {

    void init(RegexAnnotationHandler handler);
}
