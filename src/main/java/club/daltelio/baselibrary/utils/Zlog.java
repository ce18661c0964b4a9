/*
 * Deprecated class whose only code calls AppManager.isDebugEnabled() once, when the class loads,
 * and discards the result.
 */
package club.daltelio.baselibrary.utils;

import club.daltelio.baselibrary.AppManager;

@Deprecated()
public class Zlog {
    static {
        AppManager.isDebugEnabled();
    }
}
