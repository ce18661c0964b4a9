/*
 * Supplies the phone country list. A JSON copy stored in the preferences is used when present.
 * Otherwise the list is parsed from a JSON asset bundled with the app. A separate in-memory slot
 * lets callers park a list for reuse, but getCountryList neither reads nor fills it.
 */
package club.daltelio.ui.login

import android.text.TextUtils
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.utils.JsonUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.ui.login.model.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader

private var countryCache: List<Country>? = null

fun getCountryCache(): List<Country>? {
    return countryCache
}

fun setCountryCache(list: List<Country>?) {
    countryCache = list
}

// Country list saved as JSON in the preferences; null when nothing is stored
private fun loadCachedCountries(): List<Country>? {
    val string = PreferenceStorageUtils.getInstance().supportPhoneCountries
    // An empty or missing stored string counts as nothing cached, so the caller falls back to the
    // asset.
    if (TextUtils.isEmpty(string)) {
        return null
    }
    return JsonUtils.fromJson<List<Country>>(string)
}

private fun loadBundledCountries(): List<Country> {
    // use closes the asset stream even when Gson throws while parsing.
    return BaseApplication.instance.assets.open("phone_country_list.json").use {
        val reader = InputStreamReader(it)
        Gson().fromJson(reader, object : TypeToken<List<Country>>(){}.type)
    }
}

fun getCountryList(): List<Country> {
    return loadCachedCountries() ?: loadBundledCountries()
}
