/*
 * Declares two empty nested classes and a static initializer that builds a SimpleDateFormat
 * without storing it.
 */
package com.yy.android.library.kit.util;

import java.text.SimpleDateFormat;

public class TimeUtil {


    static {
        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }

    public static class SimpleDate{
    }

    public static class PeriodTime{
    }

}
