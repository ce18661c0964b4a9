package club.daltelio.rn.modules.share

import club.daltelio.ui.web.module.share.ShareCommonModule

/**
 * Every RN share module passes null to the ShareCommonModule constructor and supplies its own
 * share calls.
 */
abstract class RNShareCommonModule<T> : ShareCommonModule<T>(null)
