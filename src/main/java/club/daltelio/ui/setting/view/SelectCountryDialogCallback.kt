/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package club.daltelio.ui.setting.view

interface SelectCountryDialogCallback {
    // 地区选择回调
}
