/*
 * Models the login configuration that Gson maps from JSON, with each annotated property taking its
 * JSON key from a constant in ConfigKt.kt rather than from its own name. It holds the country
 * list, interval and retry settings, support and udesk values, pwdRegx and emailRegx strings, and
 * nested update and RN objects.
 */
package club.daltelio.ui.login.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Config(
    @SerializedName(KEY_COUNTRY_LIST)
    var countryList: List<Country>?,
    @SerializedName(KEY_VERIFICATION_CODE_INTERVAL)
    var verificationCodeInterval: Int,
    @SerializedName(KEY_RN_UPDATE_INTERVAL)
    var rnUpdateInterval: Int?,
    @SerializedName(KEY_RN_UPDATE_RETRY_NUM)
    var rnUpdateRetryNum: Int?,
    @SerializedName(KEY_SUPPORT_URL)
    var supportUrl: String?,
    @SerializedName(KEY_UDESK_APP_ID)
    var udeskAppId: String?,
    @SerializedName(KEY_UDESK_DOMAIN)
    var udeskDomain: String?,
    @SerializedName(KEY_UDESK_APPKEY)
    var udeskAppKey: String?,
    @SerializedName(INTRODUCE_MAX_NUM)
    var introduceMaxNum: Int = -1,
    @SerializedName(VERSION_UPDATE)
    var versionUpdate: VersionUpdate? = null,
    @SerializedName(KEY_PWD_REGEX)
    var pwdRegx: String? = null,
    @SerializedName(KEY_LANGUAGE_GUIDE_SWITCH)
    var languageGuideSwitch: Int = 0,
    @SerializedName(KEY_EMAIL_REGEX)
    var emailRegx: String? = null,
    @SerializedName(KEY_VOICE_PROMPT)
    val voicePrompt: String? = null,
    @SerializedName(KEY_RN_ANDROID_CONFIG)
    val rnConfig: RNConfig? = null,
    var prefetchUrl: String? = null
)
