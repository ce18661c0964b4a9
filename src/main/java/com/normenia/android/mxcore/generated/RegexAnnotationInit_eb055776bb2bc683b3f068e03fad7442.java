/*
 * Gives the RegexAnnotationHandler passed in a new YYHybridUrdUriHandler from the webapp container
 * package, for the pattern http(s)?://.*, with false and 0 as the last arguments.
 */
package com.normenia.android.mxcore.generated;

import com.normenia.android.mxcore.urd.regex.IRegexAnnotationInit;
import com.normenia.android.mxcore.urd.regex.RegexAnnotationHandler;
import com.yy.android.webapp.container.YYHybridUrdUriHandler;

public class RegexAnnotationInit_eb055776bb2bc683b3f068e03fad7442 implements IRegexAnnotationInit {

    @Override
    public void init(RegexAnnotationHandler handler) {
        handler.register("", "http(s)?://.*", new YYHybridUrdUriHandler(), false, 0);
    }
}
