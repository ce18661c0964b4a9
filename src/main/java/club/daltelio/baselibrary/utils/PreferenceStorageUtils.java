/*
 * Gives named getters and setters for the app's persisted settings, each mapped to one fixed key
 * in the "itemSpref" file reached through PreferenceUtils.getInstance(). A getter and its setter
 * must use the same key string, spelling included, or stored values stop being found. Most setters
 * use apply(), which writes in the background. setRnNativeEnvironment, setChangeHost and
 * setDebugState use commit(), so the value is on disk before they return. Getters supply defaults
 * when a key is absent, and user avatars are kept as one JSON string holding a map.
 */
package club.daltelio.baselibrary.utils;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.net.CookieHelper;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PreferenceStorageUtils {
    /**
     * Eagerly created single instance; the class holds no state of its own, and every value lives
     * in the PreferenceUtils file.
     */
    private static PreferenceStorageUtils ourInstance = new PreferenceStorageUtils();

    public static PreferenceStorageUtils getInstance() {
        return ourInstance;
    }


    /**
     * Each call goes through getInstance(), which also makes sure the preference file is opened
     * before use.
     */
    private PreferenceUtils getPreferenceUtils () {
        return PreferenceUtils.getInstance();
    }

    public void setIsUpdateGender(boolean isUpdateGender) {
        getPreferenceUtils().setBooleanAsync("is_update_gender", isUpdateGender);
    }

    /**
     * setBooleanAsync takes a primitive, so a null Boolean is unboxed here and throws
     * NullPointerException before any write.
     */
    public void setNewProduct(Boolean newProduct) {
        getPreferenceUtils().setBooleanAsync("new_product", newProduct);
    }

    public void setPushMsgId(String pushMsgIds) {
        getPreferenceUtils().setStringAsync("push_msg_id", pushMsgIds);
    }

    public void setRnNativeEnvironment(String environment) {
        // SharedPreferences treats a null value as removal of the key. An empty string is stored,
        // so hasRnNativeEnvironment becomes true while getRnNativeEnvironment still returns
        // "Production".
        getPreferenceUtils().setStringSync("rn_native_environment", environment);
    }

    public void setSelectGender(String gender) {
        getPreferenceUtils().setStringAsync("select_gender", gender);
    }

    public void setSplashAdsLocalResponse(String splashAdsLocalResponse) {
        getPreferenceUtils().setStringAsync("splash_ads_local_response",splashAdsLocalResponse);
    }

    public void setRnStagingVersion(String rnStagingVersion) {
        getPreferenceUtils().setStringAsync("rn_staging_version",rnStagingVersion);
    }

    public void setStatDurationConfig(long statDurationConfig) {
        getPreferenceUtils().setLong("stat_duration_config", statDurationConfig);
    }

    public void setStatLengthConfig(int statLengthConfig) {
        getPreferenceUtils().setInt("stat_length_config",statLengthConfig);
    }

    public void setSupportPhoneCountries(String supportPhoneCountries) {
        getPreferenceUtils().setStringAsync("support_phone_countries", supportPhoneCountries);
    }

    public void setUploadImgVideoWebsiteType(String uploadImgVideoWebsiteType) {
        getPreferenceUtils().setStringAsync("upload_img_vido_website_type", uploadImgVideoWebsiteType);
    }

    public void addUserAvatar(String email, String avatarUrl) {
        // Reads the current map, bounds its size, adds the entry, then rewrites the whole map as
        // JSON under "user_avatars".
        ArrayMap<String, String> avatarMap = getUserAvatars();
        // Keeps at most 10 entries. Index 0 is the first slot of the ArrayMap, which orders
        // entries by key hash rather than by insertion time. With 10 stored and a new email, one
        // entry is removed and the new one added, leaving 10. If the email is already present at
        // another index, a removal still happens and the put replaces that email's URL, leaving 9.
        if (avatarMap.size() >= 10) {
            avatarMap.removeAt(0);
        }
        avatarMap.put(email, avatarUrl);
        getPreferenceUtils().setStringAsync("user_avatars", JsonUtil.getInstance().toJson(avatarMap));
    }

    public void setUserInfo(String userInfo) {
        getPreferenceUtils().setStringAsync("user_info",userInfo);
    }

    public void setFirstInstallAndroidId(String androidId) {
        getPreferenceUtils().setStringAsync("first_install_android_id", androidId);
    }

    public void setApplicationArn(String applicationArn) {
        getPreferenceUtils().setStringAsync("application_arn", applicationArn);
    }

    public void setCid(String cid) {
        getPreferenceUtils().setStringAsync("___cid",cid);
    }

    public void setCartFreeGiftStatus(boolean cartFreeGiftStatus) {
        getPreferenceUtils().setBooleanAsync("cart_free_gift_status",cartFreeGiftStatus);
    }

    public void setCflogHost(String cflogHost) {
        getPreferenceUtils().setStringAsync("cflog_host",cflogHost);
    }

    public void setCflogState(boolean cflogState) {
        getPreferenceUtils().setBooleanAsync("cflog_state",cflogState);
    }

    public void setCookieStr(String url, String cookieStr) {
        // Each URL gets its own key by prefixing "cookie_str:", so cookies for different URLs are
        // stored independently; getCookieStr reads the same composed key.
        PreferenceUtils.getInstance().setStringAsync("cookie_str:" + url, cookieStr);
    }

    public void setCountryCode(String countryCode) {
        getPreferenceUtils().setStringAsync("countryCode", countryCode);
    }

    public void setCountryName(String countryName) {
        getPreferenceUtils().setStringAsync("countryName", countryName);
    }

    public void setIdentityPoolId(String identityId) {
        getPreferenceUtils().setStringAsync("identity_pool_id", identityId);
    }

    public void setLoginType(int loginType) {
        getPreferenceUtils().setInt("loginType", loginType);
    }

    public void setNeedShowLanguageGuideVersion(boolean needShowLanguageGuideVersion) {
        getPreferenceUtils().setBooleanAsync("need_show_language_guide_version", needShowLanguageGuideVersion);
    }

    public void resetIsNewCus() {
        // Once "no" is written, isNewCus returns false. Only clear() removes the value so the
        // "yes" default applies again.
        getPreferenceUtils().setStringAsync("isNewCus", "no");
    }

    public String getSplashAdsLocalResponse() {
        // Returns "" when no response has been saved, because PreferenceUtils.getString defaults
        // to "".
        return getPreferenceUtils().getString("splash_ads_local_response");
    }

    public void setAcceptPrivacy(int privacy) {
        getPreferenceUtils().setInt("Accept_Privacy", privacy);
    }

    public int getLoginType() {
        // Defaults to 0 when no login type has been stored.
        return PreferenceUtils.getInstance().getInt("loginType", 0);
    }

    public String getRnStagingVersion() {
        return getPreferenceUtils().getStringWithDefault("rn_staging_version", "");
    }

    public void setPushToken(String token) {
        getPreferenceUtils().setStringAsync("push_token", token);
    }

    public boolean isCartStatus() {
        return getPreferenceUtils().getBoolean("cart_status", false);
    }

    public String getSupportPhoneCountries() {
        return PreferenceUtils.getInstance().getString("support_phone_countries");
    }

    public void setRnLogin(int isRnLoginSuccessed) {
        getPreferenceUtils().setInt("rn_login", isRnLoginSuccessed);
    }

    public String getAppSelectedLanguage() {
        return getPreferenceUtils().getString("app_selected_language");
    }

    public String getCflogHost() {
        // Falls back to a built-in stats host until setCflogHost stores one.
        return PreferenceUtils.getInstance().getStringWithDefault("cflog_host", "http://stats.example/");
    }

    public boolean isCflogState() {
        // Defaults to false until setCflogState stores a value.
        return PreferenceUtils.getInstance().getBoolean("cflog_state", false);
    }

    public String getChangeHost(String defaultHost) {
        // The caller's fallback is returned until setChangeHost stores a value.
        return getPreferenceUtils().getStringWithDefault("change_host", defaultHost);
    }

    //获取Environment值
    public String getMiniAppEnvironment() {
        String environment = getPreferenceUtils().getStringWithDefault("mini_app_environment", "");
        // A missing key and a stored empty string both yield "production".
        if (TextUtils.isEmpty(environment)) {
            environment = "production";
        }
        return environment;
    }

    public String getUploadImgVideoWebsiteType() {
        return getPreferenceUtils().getString("upload_img_vido_website_type");
    }

    public void setRnUpdateNeedPatch(boolean isNeedPatch) {
        getPreferenceUtils().setBooleanAsync("rn_update_need_patch", isNeedPatch);
    }

    public String getReferrers() {
        return getPreferenceUtils().getString("referrers");
    }

    public void clear() {
        // clear2 commits a clear of every key in the shared file before returning, including
        // cookies, login type, avatars and install flags.
        getPreferenceUtils().clear2();
    }

    @NonNull
    public ArrayMap<String, String> getUserAvatars() {
        // getString returns "" for a missing key, which TextUtils.isEmpty treats the same as
        // absent.
        String avatarsJson = getPreferenceUtils().getString("user_avatars");
        ArrayMap<String, String> avatarsMap = null;
        if (!TextUtils.isEmpty(avatarsJson)) {
            try
            {
                // TypeToken captures the generic ArrayMap<String,String> type, so the JSON helper
                // can rebuild the map with its type arguments.
                Type type = new TypeToken<ArrayMap<String,String>>(){}.getType();
                avatarsMap = (ArrayMap<String, String>) JsonUtil.getInstance().parseJsonWithType(avatarsJson, type);
            }
            catch (Exception e)
            {
                ActionLog.INSTANCE.log("pref_get",e.getMessage());
                LogUtils.e(e);
            }
        }
        // A missing, empty or unparsable value yields a fresh empty map, so the @NonNull promise
        // holds and addUserAvatar can always add to the result.
        if (avatarsMap == null) {
            avatarsMap = new ArrayMap<>();
        }
        return avatarsMap;
    }

    public void setShowLanguageGuide(){
        getPreferenceUtils().setBooleanAsync("show_language_guide", true);
    }

    public String getApplicationArn() {
        // Returns the placeholder text until setApplicationArn stores a value.
        return PreferenceUtils.getInstance().getStringWithDefault("application_arn", "YOUR_APPLICATION_ARN");
    }

    public String getIdentityPoolId() {
        return PreferenceUtils.getInstance().getStringWithDefault("identity_pool_id", "YOUR_IDENTITY_POOL_ID");
    }

    public String getUserInfo() {
        return getPreferenceUtils().getString("user_info");
    }

    public String getSystemConfig() {
        return PreferenceUtils.getInstance().getString("system_config");
    }

    public String getAdjustAdsReferrer() {
        return getPreferenceUtils().getString("adjust_ads_referrer");
    }

    public boolean hasRnNativeEnvironment() {
        return getPreferenceUtils().contains("rn_native_environment");
    }

    public String getCid() {
        return PreferenceUtils.getInstance().getString("___cid");
    }

    public boolean isNewCus() {
        // An absent key counts as "yes", so a new install is a new customer until resetIsNewCus
        // runs. Only the exact text "yes" returns true.
        return getPreferenceUtils().getStringWithDefault("isNewCus", "yes").equals("yes");
    }

    public boolean isRnUpdateNeedPatch() {
        // Defaults to true, so a patch counts as needed until setRnUpdateNeedPatch(false) is
        // stored.
        return getPreferenceUtils().getBoolean("rn_update_need_patch", true);
    }

    @Nullable
    public String getAbTestData() {
        return PreferenceUtils.getInstance().getString("ab_test_data");
    }

    public int getRnLogin() {
        return PreferenceUtils.getInstance().getInt("rn_login", 0);
    }

    public String getCountryCode() {
        // Defaults to "gb", matching getCountryName's "United Kingdom" default. The two keys are
        // stored separately and are not kept in step here.
        return PreferenceUtils.getInstance().getStringWithDefault("countryCode", "gb");
    }

    public String getSearchHintWordData() {
        return getPreferenceUtils().getString("searchHintWordData");
    }

    public  String getPushMsgId() {
        // Defaults to the text "[]" rather than "" when nothing is stored.
        return getPreferenceUtils().getStringWithDefault("push_msg_id", "[]");
    }

    public void setAbTestData(String data) {
        getPreferenceUtils().setStringAsync("ab_test_data", data);
    }

    public void setAdjustAdsReferrer(String adjustAdsReferrer) {
        getPreferenceUtils().setStringAsync("adjust_ads_referrer", adjustAdsReferrer);
    }

    public void setShowAdsItemIndex(int showAdsItemIndex) {
        getPreferenceUtils().setInt("show_ads_item_index", showAdsItemIndex);
    }

    public void setAppSelectedLanguage(String appSelectedLanguage) {
        getPreferenceUtils().setStringAsync("app_selected_language", appSelectedLanguage);
    }

    public void setCartStatus(boolean cartStatus) {
        getPreferenceUtils().setBooleanAsync("cart_status", cartStatus);
    }

    public String getCountryName() {
        return PreferenceUtils.getInstance().getStringWithDefault("countryName", "United Kingdom");
    }

    public int getShowAdsItemIndex() {
        return getPreferenceUtils().getInt("show_ads_item_index", 0);
    }

    /**
     * 设置 change host 同步方法
     */
    public void setChangeHost(String changeHost) {
        getPreferenceUtils().setStringSync("change_host", changeHost);
    }

    public void setSystemConfig(String systemConfig) {
        getPreferenceUtils().setStringAsync("system_config", systemConfig);
    }

    public String getIpCountryCode() {
        return getPreferenceUtils().getString("ip_country_code");
    }

    public boolean isFirstInstall() {
        // True until setFirstInstall(false) is stored.
        return getPreferenceUtils().getBoolean("is_first_install", true);
    }

    public String getPushToken() {
        // Java evaluates the default argument first, so CookieHelper.getCookie2 runs on every
        // call. Its result is used only when "push_token" is absent.
        return PreferenceUtils.getInstance().getStringWithDefault("push_token", CookieHelper.getCookie2("system_device_token"));
    }

    public boolean isDebugState() {
        return PreferenceUtils.getInstance().getBoolean("debug_state", false);
    }

    public void setCookieStorage(String cookieStorage) {
        getPreferenceUtils().setStringAsync("cookie_storage", cookieStorage);
    }

    public void setCountry(String country) {
        getPreferenceUtils().setStringAsync("country", country);
    }

    public void setDebugState(boolean debugState) {
        // Committed synchronously, so the debug flag is on disk before the method returns.
        getPreferenceUtils().setBooleanSync("debug_state", debugState);
    }

    public boolean isDevSupport() {
        return PreferenceUtils.getInstance().getBoolean("dev_support", false);
    }

    public Boolean getNewProduct() {
        // The boxed result from PreferenceUtils.getBoolean is returned as is; defaults to false.
        return getPreferenceUtils().getBoolean("new_product", false);
    }

    public String getCookieStorage() {
        return getPreferenceUtils().getString("cookie_storage");
    }

    public boolean isEnableWebCache() {
        return getPreferenceUtils().getBoolean("enable_web_cache", false);
    }

    public String getSelectGender() {
        return getPreferenceUtils().getString("select_gender");
    }

    public void setDevSupport(boolean isDevSupport) {
        getPreferenceUtils().setBooleanAsync("dev_support", isDevSupport);
    }

    public Boolean getCartFreeGiftStatus() {
        return getPreferenceUtils().getBoolean("cart_free_gift_status", false);
    }

    public String getCookieStr(String url) {
        return PreferenceUtils.getInstance().getStringWithDefault("cookie_str:" +url, "");
    }

    public String getFcmEndpointArn() {
        return getPreferenceUtils().getString("fcm_ndpointArn");
    }

    public String getRnNativeEnvironment() {
        String result = getPreferenceUtils().getStringWithDefault("rn_native_environment", "");
        // The fallback is capitalized "Production", unlike getMiniAppEnvironment's "production".
        // Callers comparing strings must match each one exactly.
        if (TextUtils.isEmpty(result)) {
            result = "Production";
        }
        return result;
    }

    public String getFirstInstallAndroidId() {
        return PreferenceUtils.getInstance().getString("first_install_android_id");
    }

    public void setEnableWebCache(boolean isEnableWebCache) {
        getPreferenceUtils().setBooleanAsync("enable_web_cache", isEnableWebCache);
    }

    public void setFcmEndpointArn(String endpointArn) {
        getPreferenceUtils().setStringAsync("fcm_ndpointArn", endpointArn);
    }

    public int getAcceptPrivacy() {
        // -1 is returned when setAcceptPrivacy has never stored a value.
        return PreferenceUtils.getInstance().getInt("Accept_Privacy", -1);
    }

    public void setParseUrl(String url) {
        getPreferenceUtils().setStringAsync("parseUrl", url);
    }

    public String getCountry() {
        return getPreferenceUtils().getString("country");
    }

    public void setReferrers(String referrers) {
        getPreferenceUtils().setStringAsync("referrers", referrers);
    }

    public void setIpCountryCode(String ipCountryCode) {
        getPreferenceUtils().setStringAsync("ip_country_code", ipCountryCode);
    }

    public void setFirstInstall(boolean isFirstInstall) {
        getPreferenceUtils().setBooleanAsync("is_first_install", isFirstInstall);
    }
}
