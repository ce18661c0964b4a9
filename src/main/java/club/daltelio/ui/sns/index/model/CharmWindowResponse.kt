package club.daltelio.ui.sns.index.model

/**
 * 首页弹窗 response 只支持单个弹窗, 需要支持数组的话需要通过改变data类型
 */
data class CharmWindowResponse(
    val window: CharmWindow?
)
