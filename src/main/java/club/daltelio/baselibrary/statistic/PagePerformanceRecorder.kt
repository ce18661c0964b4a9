package club.daltelio.baselibrary.statistic

/**
 * Each call marks a point in time; pairs bound the webview, network and render phases.
 */
interface PagePerformanceRecorder {

    /**
     * 页面开始时间点
     */
    fun start()

    /**
     * 页面结束时间点
     */
    fun stop()

    /**
     * 页面容器的 WebView 的渲染时间开始点
     */
    fun markWebviewStart()

    /**
     * 页面容器的 WebView 的渲染时间结束点
     */
    fun markWebviewEnd()

    /**
     * 页面容器的网络请求开始时间点
     */
    fun markNetworkStart()

    /**
     * 页面容器的网络请求结束时间点
     */
    fun markNetworkEnd()

    /**
     * 页面渲染开始时间点
     */
    fun markRenderStart()

    /**
     * 页面渲染结束时间点
     */
    fun markRenderEnd()

    /**
     * 页面加载失败：此页不再上报性能数据
     */
    fun markFailed()
}
