/*
 * Declares an empty public class with no fields or methods.
 */
package com.yy.android.library.kit.util;

public class StringUtils {
}
