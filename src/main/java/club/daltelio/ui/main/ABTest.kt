/*
 * Parses the stored AB-test JSON once, on first use of the object, and answers page-variant
 * questions from it. Later changes to storage are not seen. When nothing is stored or the parse
 * gives null, the answers are an empty unbeatenUrl and false.
 */
package club.daltelio.ui.main

import club.daltelio.baselibrary.model.ABTestData
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils

object ABTest {

    private val abTestData = PreferenceStorageUtils.getInstance().getAbTestData()?.let {
        JsonUtils.fromJsonOrNull<ABTestData>(it)
    }

    // AB测试 --- 首页 unbeatenUrl
    fun getUnbeatenUrl(): String {
        return abTestData?.pageStatus?.homePage?.unbeatenUrl ?: ""
    }

    fun isRnPage(): Boolean {
        return abTestData?.pageStatus?.categoryNavigationPage?.rnPage ?: false
    }
}
