/*
 * Writes and reads key=value cookies for the app host, NetUtils.appUrl, through the WebView
 * CookieManager, so device, locale, channel and tracking values travel with requests to that host.
 * Most sync methods collect one value from another helper and pass it through putCookie, then
 * setDomainCookie, then setCookie, which logs failures to ActionLog instead of throwing. Reads go
 * through getAllCookies, which copies a non-empty cookie string into preferences and falls back to
 * that copy when the manager returns nothing. syncExperiments and syncAdjustAdid call flushCookies
 * to persist their writes. The Adjust id sync retries itself on the main thread using shared
 * static counters.
 */
package club.daltelio.baselibrary.net;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.language.LanguageUtils;
import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.utils.AppUtils;
import club.daltelio.baselibrary.utils.DateUtil;
import club.daltelio.baselibrary.utils.DeviceUtils;
import club.daltelio.baselibrary.utils.GPSManagerUtils;
import club.daltelio.baselibrary.utils.NetWorkUtils;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ThreadUtils;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.yy.android.library.kit.util.JSON;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation"})
public class CookieHelper {

    // Both counters are shared by every syncAdjustAdid call. retryCount goes back to 0 only after
    // an adid has been written.
    private static int maxRetries = 10;
    private static int retryCount;

    public static void syncTimeZone() {

        String timeZone = DateUtil.getTimeZoneName();
        putCookie("time_zone", timeZone);
    }

    // The value is "longitude,latitude", for example "-0.12,51.5". With no location fix an empty
    // value is written, which replaces any older coordinate.
    public static void syncCoordinate() {

        Location location = GPSManagerUtils.getInstance().getLocation();
        if (location != null) {
            String coordinate = location.getLongitude() + "," + location.getLatitude();
            putCookie("coordinate", coordinate);
        } else {
            putCookie("coordinate", "");
        }
    }

    // The value looks like "android_1.2.3". Exceptions from reading the version are only printed,
    // and the cookie is left as it was.
    public static void syncAppVersion() {

        try {
            putCookie("v", "android_" + AppUtils.getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The name must match after trimming. The text after the first '=' is returned, so "k=ab=c"
    // gives "ab=c" and "k=" gives "".
    public static String parseCookieValue(String cookies, String namePrefix) {
        // Entries are split on ';' and trimmed before matching, so with "a=1; k=2" the name k
        // gives "2". Because the prefix includes '=', k does not match "kk=1". Null or empty input
        // returns "".
        try {
            if (cookies != null && cookies.length() > 0) {
                String[] cookiesArray = cookies.split(";");
                for (String cookie : cookiesArray) {
                    if (cookie != null && cookie.trim().startsWith(namePrefix + "=")) {
                        return cookie.split("=", 2)[1];
                    }
                }
            }
        } catch (Exception e) {
            ActionLog.log("cookie_get", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    // The string is passed through unchanged, so it may carry attributes such as expires.
    public static void setRawCookie(String cookie) {
        setCookie(NetUtils.appUrl, cookie);
    }

    // A blank reply from the manager, or a failure while reading it, falls back to the last
    // non-empty string saved in preferences.
    public static String getAllCookies() {
        String cookie = null;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(NetUtils.appUrl);

            if (!TextUtils.isEmpty(cookie)) {
                PreferenceStorageUtils.getInstance().setCookieStr(NetUtils.appUrl, cookie);
            }
        } catch (Throwable e) {
            ActionLog.log("cookie_get", e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
        }

        if (null == cookie) {
            cookie = "";
        }
        return TextUtils.isEmpty(cookie) ? PreferenceStorageUtils.getInstance().getCookieStr(NetUtils.appUrl) : cookie;
    }

    public static String getCookie2(String key) {
        String cookies = getAllCookies();
        return parseCookieValue(cookies, key);
    }

    public static void putCookie(String key, String value) {
        setDomainCookie(NetUtils.appUrl, key, value);
    }

    // The expires attribute is the text form of the given Date.
    public static void putCookieWithExpiry(String key, String value_date, Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTime(date);
        setCookie(NetUtils.appUrl, key + "=" + value_date + ";expires=" + cal.getTime());
    }


    // Cookie acceptance is turned on before every write. Any Throwable from CookieManager is
    // logged and swallowed, so callers never see a failed write.
    private static void setCookie(String host, String key) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(host, key);
        } catch (Throwable e) {
            ActionLog.log("cookie_set", e.getMessage());
            e.printStackTrace();
        }
    }

    // Key and value are joined without escaping, so a ';' inside a value would end the cookie
    // early. syncDeviceModel encodes its value for this reason.
    private static void setDomainCookie(String host, String key, String value) {
        String domainValue = key + "=" + value;
        setCookie(host, domainValue);
    }

    // Example: a resolved language of "es" writes "language=es-MX".
    public static void syncLanguage() {

        String language = LanguageUtils.getLanguage2();
        putCookie("language", LanguageUtils.getLanguageCookie(language));
    }

    public static void syncLanguageCode(String code) {

        String language = LanguageUtils.getLanguageCookie(code);
        putCookie("language", language);
    }

    // Each key of the stored JSON object becomes its own cookie. getString turns non-string values
    // into text. A JSONException stops the loop, but cookies already written before it stay set.
    public static void syncLocalCookies() {

        String cookiesStorage = PreferenceStorageUtils.getInstance().getCookieStorage();
        if (!TextUtils.isEmpty(cookiesStorage)) {
            try {
                JSONObject jsonObject = new JSONObject(cookiesStorage);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    putCookie(key, value);
                }
            } catch (JSONException e) {
                ActionLog.log("cookie_synclocal", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    // An expiry date in the past makes CookieManager drop the cookie. The host is a parameter, so
    // this can remove cookies from hosts other than appUrl.
    public static void deleteCookie(String key, String appUrl) {
        String cookieStr = key + "=;expires=Mon, 17 Oct 2011 10:47:11 UTC;";
        setCookie(appUrl, cookieStr);
    }

    // An empty key is skipped, which leaves any earlier adjust_key cookie in place.
    public static void syncAdjustKey(String adjustKey) {
        if (!TextUtils.isEmpty(adjustKey)) {
            putCookie("adjust_key", adjustKey);
        }
    }

    // Returns "yes" or "no" as written by syncNewCustomer, or "" if the cookie is missing.
    public static String isNewCustomer() {
        return getCookie2("isNew_customer");
    }

    public static void syncNetworkType(Context context) {
        putCookie("network_type", NetWorkUtils.getNetworkType(context));
    }

    public static void syncNetworkSpeed(long networkSpeed) {
        putCookie("network_speed", String.valueOf(networkSpeed));
    }

    @SuppressWarnings("deprecation")
    public static void clearAllCookies(ValueCallback<Boolean> callback) {
        android.webkit.CookieManager.getInstance().removeAllCookies(callback);
    }


    public static void syncScreenWidth() {
        putCookie("screen_width", String.valueOf(ScreenUtils.getScreenWidth()));
    }

    public static void syncScreenHeight() {
        putCookie("screen_height", String.valueOf(ScreenUtils.getScreenHeight()));
    }

    public static void syncDefaultChannel() {
        putCookie("channel", "googlePlay");
    }

    public static void syncChannel(String channel) {
        putCookie("channel", channel);
    }

    // The advertising-id lookup blocks, so it runs on a new thread. If it throws, advertisingId
    // stays null and the cookie is still written, with the text "null" produced by string
    // concatenation.
    public static void syncGoogleAdsId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                String advertisingId = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.instance);
                    advertisingId = adInfo.getId();
                } catch (Exception e) {
                    ActionLog.log("cookie_syncgoogle", e.getMessage());
                    e.printStackTrace();
                }

                putCookie("google_ads_id", advertisingId);
            }

        }).start();
    }

    public static void syncDeviceToken(String deviceToken) {
        try {
            String wholesaleDeviceToken = deviceToken;
            putCookie("system_device_token", wholesaleDeviceToken);
        } catch (Exception e) {
            ActionLog.log("cookie_sync", e.getMessage());
            e.printStackTrace();
        }
    }

    public static void syncTmpAuthorization(String tmpAuthorization) {
        putCookie("tmp_authorization", tmpAuthorization);
    }

    // Returns at once if adjust_adid is already set. An empty adid or an exception schedules
    // another try 5000 ms later. A successful write is flushed and resets the retry counter.
    public static void syncAdjustAdid() {
        if (StringUtils.isNotEmpty(getCookie2("adjust_adid"))) {
            return;
        }
        try {
            String adid = Adjust.getAdid();
            if (!TextUtils.isEmpty(adid)) {
                CookieHelper.putCookie("adjust_adid", adid);
                CookieHelper.flushCookies();
                retryCount = 0;
            } else {
                scheduleAdjustRetry(5000L);
            }
        } catch (Exception e) {
            ActionLog.log("adjust_sync", e.getMessage());
            e.printStackTrace();
            scheduleAdjustRetry(5000L);
        }
    }

    // The counter is raised when a retry is scheduled. With maxRetries 10 and a 5000 ms delay, at
    // most ten retries run, covering about 50 seconds.
    private static void scheduleAdjustRetry(long delayMillis) {
        if (retryCount >= maxRetries) {
            return;
        }
        retryCount++;
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                CookieHelper.syncAdjustAdid();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    // Double quotes are removed, so "\"123\"" gives 123. A missing cookie gives 0. A non-numeric
    // value is logged and also gives 0.
    public static long getUserId() {
        String userid = CookieHelper.getCookie2("r_uid");
        if (StringUtils.isNotEmpty(userid)) {
            if (userid.contains("\"")) {
                userid = userid.replaceAll("\"", "");
            }
        } else {
            userid = "0";
        }
        long id = 0L;
        try {
            id = Long.parseLong(userid);
        } catch (NumberFormatException e) {
            ActionLog.log("cookie_getuser", e.getMessage());
            e.printStackTrace();
        }
        return id;
    }

    // The stored new-customer flag is used up once: the first call writes "yes" and resets it, so
    // later calls write "no".
    public static void syncNewCustomer() {
        if (PreferenceStorageUtils.getInstance().isNewCus()) {

            putCookie("isNew_customer", "yes");
            PreferenceStorageUtils.getInstance().resetIsNewCus();
        } else {
            putCookie("isNew_customer", "no");
        }
    }


    // Uri.encode keeps spaces and ';' out of the cookie text, for example "Pixel 7" becomes
    // "Pixel%207".
    public static void syncDeviceModel() {
        String deviceModel = DeviceUtils.getDeviceModel();
        String encodedBrand = Uri.encode(deviceModel);

        putCookie("model", encodedBrand);
    }


    public static void syncAndroidId() {
        putCookie("android_id", DeviceUtils.getAndroidId());
    }


    // The token comes from the stored FCM endpoint value and is skipped when empty.
    public static void syncStoredDeviceToken() {
        String deviceToken = PreferenceStorageUtils.getInstance().getFcmEndpointArn();

        if (!TextUtils.isEmpty(deviceToken)) {
            putCookie("device_token", deviceToken);
        }
    }

    public static void syncOsVersion() {
        putCookie("os_version", "Android_" + Build.VERSION.RELEASE);
    }


    // Each country cookie is written only when its stored value is non-empty, so an empty value
    // never clears an older cookie.
    public static void syncCountry() {
        if (!TextUtils.isEmpty(PreferenceStorageUtils.getInstance().getCountryCode())) {
            putCookie("country_code", PreferenceStorageUtils.getInstance().getCountryCode());
        }

        if (!TextUtils.isEmpty(PreferenceStorageUtils.getInstance().getCountryName())) {
            putCookie("country_name", PreferenceStorageUtils.getInstance().getCountryName());
        }
    }

    // Unlike syncCountry, gender is always written, with "" replacing an empty or null value.
    public static void syncGender() {
        String gender = PreferenceStorageUtils.getInstance().getSelectGender();
        if (StringUtils.isEmpty(gender)) {
            gender = "";
        }
        putCookie("gender", gender);
    }

    // The old experiment cookies are deleted and flushed before the server's raw strings are
    // written, so stale keys do not survive alongside new ones. A second flush then persists the
    // new cookies. Debug builds log the cookie string before and after. The list must not be null.
    public static void syncExperiments(List<String> experiments) {
        deleteCookie("exps", NetUtils.appUrl);
        deleteCookie("experiment", NetUtils.appUrl);
        deleteCookie("experiment_id", NetUtils.appUrl);
        deleteCookie("experiment_map", NetUtils.appUrl);
        deleteCookie("experiment_status", NetUtils.appUrl);
        deleteCookie("experiment_list", NetUtils.appUrl);
        deleteCookie("variation_id", NetUtils.appUrl);

        flushCookies();
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d("cookiefix", "local-get-cookie = " + getAllCookies());
        }
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d("cookiefix", "server-set-cookie = " + JSON.toJson(experiments));
        }
        for (String item : experiments) {
            CookieHelper.setRawCookie(item);
        }

        flushCookies();
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d("cookiefix", "local-get-cookie = " + getAllCookies());
        }
    }

    // API 21+ removes cookies asynchronously with no callback; older devices use the synchronous
    // call.
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    // Persists cookies held in memory to storage. It does nothing below API 21, and failures are
    // logged and reported rather than thrown.
    public static void flushCookies() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActionLog.log("cookie_flush", e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
        }
    }

    // 24*60*60*1000 = 86,400,000 ms, one day ahead. This product fits in an int without overflow.
    public static void putSourceCookie(String value) {
        putCookieWithExpiry("source", value, new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000));
    }
}
