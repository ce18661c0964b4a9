/*
 * Holds account red-dot state; nullable fields default to false and 0.
 */
package club.daltelio.ui.main.model

class AccountDotInfo {
    // 是否显示小红点
    var redDotPrompt: Boolean? = false
    // 数量
    var count: Int? = 0
}
