/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package club.daltelio.ui.setting.view

interface SelectLanguageDialogCallback {
    // 选择语言回调
}
