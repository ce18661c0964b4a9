/*
 * Defines the JSON key names used by Config's @SerializedName annotations, which need compile-time
 * constants as arguments.
 */
package club.daltelio.ui.login.model

/**
 * This key differs from the property name countryList, so changing the string changes which JSON
 * field fills the list.
 */
const val KEY_COUNTRY_LIST = "allCountriesInfo"
const val KEY_VERIFICATION_CODE_INTERVAL = "verificationCodeInterval"
const val KEY_RN_UPDATE_INTERVAL = "rnUpdateInterval"
const val KEY_RN_UPDATE_RETRY_NUM = "rnUpdateRetryNum"
const val KEY_SUPPORT_URL = "supportUrl"
const val KEY_UDESK_APP_ID = "udeskAppId"
const val KEY_UDESK_DOMAIN = "udeskDomain"
const val KEY_UDESK_APPKEY = "udeskAppKey"
const val INTRODUCE_MAX_NUM = "introduceMaxNum"
const val VERSION_UPDATE = "versionUpdate"
const val KEY_PWD_REGEX = "pwdRegx"
const val KEY_LANGUAGE_GUIDE_SWITCH = "languageGuideSwitch"
const val KEY_EMAIL_REGEX = "emailRegx"
const val KEY_VOICE_PROMPT = "voicePrompt"
const val KEY_RN_ANDROID_CONFIG = "rnAndroidConfig"
