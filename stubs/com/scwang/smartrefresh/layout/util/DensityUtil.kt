// Stand-in for SmartRefreshLayout v1 (not served): v1's DensityUtil, handing on to the served v2
// SmartUtil.
package com.scwang.smartrefresh.layout.util

import com.scwang.smart.refresh.layout.util.SmartUtil

object DensityUtil {
    /**
     * Pixels to dp, as v1 did: a float.
     */
    @JvmStatic
    fun px2dp(pxValue: Int): Float = SmartUtil.px2dp(pxValue)
}
