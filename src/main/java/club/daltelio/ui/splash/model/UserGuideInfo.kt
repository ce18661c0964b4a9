/*
 * Two guide flags, both true by default, mapped to keys with matching names.
 */
package club.daltelio.ui.splash.model

import com.google.gson.annotations.SerializedName

class UserGuideInfo {
    @SerializedName("isShowCountry")var isShowCountry = true
    @SerializedName("isShowLanguage")var isShowLanguage = true
}
