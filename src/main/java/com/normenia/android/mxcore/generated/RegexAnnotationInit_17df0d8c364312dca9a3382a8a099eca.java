/*
 * Gives the RegexAnnotationHandler passed in one new YYHybridUrdUriHandler for the pattern
 * http(s)?://.*, with false and 500 as the last arguments.
 */
package com.normenia.android.mxcore.generated;

import club.daltelio.ui.webox.YYHybridUrdUriHandler;

import com.normenia.android.mxcore.urd.regex.IRegexAnnotationInit;
import com.normenia.android.mxcore.urd.regex.RegexAnnotationHandler;

public class RegexAnnotationInit_17df0d8c364312dca9a3382a8a099eca implements IRegexAnnotationInit {

    @Override
    public void init(RegexAnnotationHandler handler) {
        handler.register("", "http(s)?://.*", new YYHybridUrdUriHandler(), false, 500);
    }
}
