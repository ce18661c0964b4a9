/*
 * Loads native library encrypt on class initialization and declares two native checks; a load
 * failure is only recorded.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;

import club.daltelio.baselibrary.exception.Crashlytics;

public class IllegalVerify {

    static
    {
        try
        {
            System.loadLibrary("encrypt");
        }
        catch (Throwable throwable)
        {
            Crashlytics.INSTANCE.recordException(throwable);
        }
    }

    public static native boolean verifyVa(String value, boolean isTest);

    public static native boolean nativeGetSig(Context context, boolean isTest);

    /**
     * Empty; calling it forces class initialization, which runs the load.
     */
    public static void init(Context context){
    }
}
