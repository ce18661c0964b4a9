/*
 * Declares a class with no members whose private constructor blocks outside instantiation.
 */
package club.daltelio.ui.setting.view

class SelectCountryDialogUtils private constructor(){
}
