/*
 * Holds a nullable list of country strings, null until assigned.
 */
package club.daltelio.ui.splash.model

class PrimeCountryConfig  {
    var countryList : ArrayList<String>? = null
}
