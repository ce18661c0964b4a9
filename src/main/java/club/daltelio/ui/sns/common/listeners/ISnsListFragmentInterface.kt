/*
 * Exposes a list fragment's data service and its root content view to callers.
 */
package club.daltelio.ui.sns.common.listeners

import android.view.View
import club.daltelio.ui.sns.index.dataservice.BaseSnsDataService

interface ISnsListFragmentInterface {
    fun getDataService(): BaseSnsDataService

    fun getContentView(): View
}
