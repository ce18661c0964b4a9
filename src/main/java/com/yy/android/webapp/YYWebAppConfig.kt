package com.yy.android.webapp

import com.yy.android.webapp.container.MXHybridActivityLauncher
import com.yy.android.yywebview.YYWebViewConfig

/**
 * Every field is optional. A null launcher means the default launcher, and webViewConfig goes to
 * YYWebViewManager.init as is.
 */
class YYWebAppConfig {
    var appId: String? = null
    var webViewConfig: YYWebViewConfig? = null
    var launcher: MXHybridActivityLauncher? = null
    /** Suffix of the WebappRoot folders ("WebappRoot_<environment>"); none when empty. */
    var environment: String? = null
}
