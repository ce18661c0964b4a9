package com.normenia.android.mxcore.urd.container

/**
 *
 * 拥有 URD Path 的 Android 容器 <br/>
 */
interface IMXUrdContainer {
    /**
     * 获取容器绑定的 URD Path
     */
    fun containerUrdPath(): String?

    /**
     * 获取容器绑定的 URL 参数
     */
    fun containerUrdPattern(): String? = null
}
