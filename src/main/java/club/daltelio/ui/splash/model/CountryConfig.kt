/*
 * Wraps the prime country settings; prime starts as null.
 */
package club.daltelio.ui.splash.model

class CountryConfig {
    var prime : PrimeCountryConfig? = null
}
