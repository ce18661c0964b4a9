/*
 * Static helper that writes a message to java.util.logging at INFO or WARNING. When asked, it
 * first prefixes the tag with one of two markers that alternate from call to call, using a static
 * index shared by all callers. The prefixed tag names the logger, so message text is never
 * altered, only where it is logged.
 */
package com.yy.android.lib.net.logging;

class LogHelper {

    private static String[] prefixes = new String[]{". ", " ."};
    private static int alternatingIndex;

    /**
     * Instantiation always throws; the class is used only through its static methods.
     */
    protected LogHelper() {
        throw new UnsupportedOperationException();
    }


    private static String withAlternatingPrefix(String s, boolean prefix) {
        if (prefix) {
            // XOR with 1 flips the index between 0 and 1; starting at 0, the first prefixed tag
            // gets " ." and the next ". ".
            alternatingIndex = (alternatingIndex ^ 1);
            s = prefixes[alternatingIndex] + s;
        }
        return s;
    }

    static void logMessage(int priority, String tag, String message, boolean prefix) {
        tag = withAlternatingPrefix(tag, prefix);
        // The logger name is the possibly prefixed tag, so one tag maps to two distinct loggers
        // when prefixes are on.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger((prefix ? tag : tag));
        // Priority 4 logs at INFO; 5 and every other value fall through to WARNING.
        switch (priority) {
            case 4: //info
                logger.log(java.util.logging.Level.INFO, message);
                break;
            case 5: //warning
            default:
                logger.log(java.util.logging.Level.WARNING, message);
                break;

        }
    }
}
