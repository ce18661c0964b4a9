/*
 * Single country code, mapped by SerializedName to the country_code key.
 */
package club.daltelio.ui.splash.model

import com.google.gson.annotations.SerializedName

data class CountryListCode (@SerializedName("country_code")var countryCode: String)
