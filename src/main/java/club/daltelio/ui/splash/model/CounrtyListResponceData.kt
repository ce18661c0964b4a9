/*
 * Response root for country settings; countryConfig stays null until it is set.
 */
package club.daltelio.ui.splash.model

class CounrtyListResponceData {
    var countryConfig : CountryConfig? = null
}
