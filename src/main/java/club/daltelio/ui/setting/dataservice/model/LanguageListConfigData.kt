/*
 * Language config payload: a nullable list of string lists.
 */
package club.daltelio.ui.setting.dataservice.model

class LanguageListConfigData {
    var ixreraAppLanguagev2: ArrayList<ArrayList<String>>? = null
}
