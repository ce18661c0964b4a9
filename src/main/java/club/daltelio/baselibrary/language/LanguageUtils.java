/*
 * Holds the app's chosen UI language and applies it to Contexts. A fixed table of LanguageInfo
 * entries decides which codes are accepted and which cookie value each code maps to. getLanguage2
 * resolves the active code by falling back from the cached value to the stored preference, then to
 * the device locale, then to "en", and caches the result in currentLanguage. wrapContext feeds
 * that code into the API-specific locale path. setLanguage accepts only codes found in the table.
 */
package club.daltelio.baselibrary.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.SDK26Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {

    /**
     * getLanguages returns this same list object rather than a copy. Every lookup compares against
     * getLanguageCode, so adding an entry here is enough to make a code supported and give it a
     * cookie value.
     */
    private static final List<LanguageInfo> languages = new ArrayList<>();

    static {
        languages.add(new LanguageInfo("en", "English", "en-US", false));
        languages.add(new LanguageInfo("hi", "हिंदी", "hi-IN", false));
        languages.add(new LanguageInfo("es", "Español", "es-MX", false));
        languages.add(new LanguageInfo("ar", "عربى", "ar", false));
        languages.add(new LanguageInfo("pt", "Português", "pt-BR", false));
        languages.add(new LanguageInfo("in", "bahasa Indonesia", "id", false));
        languages.add(new LanguageInfo("it", "Italiano", "it", false));
        languages.add(new LanguageInfo("fr", "Français", "fr", false));
        languages.add(new LanguageInfo("de", "Deutsche", "de", false));
        languages.add(new LanguageInfo("zh", "简体中文", "zh-Hans", false));
    }

    /**
     * API 24+ path. It changes the process-wide default locale as a side effect and returns a new
     * configuration Context, so callers must use the returned Context rather than the one they
     * passed in.
     */
    @TargetApi(24)
    private static Context createLocaleContext(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        config.setLocale(locale);
        config.setLayoutDirection(locale);

        return context.createConfigurationContext(config);
    }

    /**
     * Pre-24 path. It updates the given context's Resources in place and returns that same
     * context.
     */
    private static Context updateResourcesLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        //support RTL layout
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Null or empty input is rejected. Matching ignores case, so "EN" counts as supported.
     */
    private static boolean isSupportedLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        for (LanguageInfo item : languages) {
            if (item != null && language.equalsIgnoreCase(item.getLanguageCode())) {
                return true;
            }
        }
        return false;
    }

    public static List<LanguageInfo> getLanguages() {
        return languages;
    }

    /**
     * Unlike isSupportedLanguage, this match is case-sensitive. For example "pt" gives "pt-BR",
     * while "PT", null or an unknown code all fall back to "en-US".
     */
    public static String getLanguageCookie(String language) {
        if (language == null) {
            return "en-US";
        }
        for (LanguageInfo item : languages) {
            if (item != null && language.equals(item.getLanguageCode())) {
                return item.getLanguageCookie();
            }
        }
        return "en-US";
    }

    private static Context applyLocale(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        } else {
            return updateResourcesLocale(context, language);
        }
    }

    /**
     * Volatile so a value resolved on one thread is seen on others. The empty string fails
     * isSupportedLanguage, which sends the first getLanguage2 call through the fallback chain.
     */
    private static volatile String currentLanguage = "";

    /**
     * Unsupported codes are ignored without notice. The code shown here does not write the choice
     * to preferences.
     */
    public static void setLanguage(String languageStr) {
        if (LanguageUtils.isSupportedLanguage(languageStr)) {
            currentLanguage = languageStr;
            com.blankj.utilcode.util.LanguageUtils.applyLanguage(new Locale(currentLanguage));
        }
    }

    /**
     * Example: cache "" and stored preference "xx" (unsupported), device locale "fr". The first
     * two checks fail, so the result is "fr", which is cached for later calls.
     */
    public static String getLanguage2() {
        if (isSupportedLanguage(currentLanguage)) {
            return currentLanguage;
        }

        String fromPref = PreferenceStorageUtils.getInstance().getAppSelectedLanguage();
        if (isSupportedLanguage(fromPref)) {
            currentLanguage = fromPref;
            return currentLanguage;
        }

        String defaultLanguage = SDK26Utils.getDefaultLocale().getLanguage();
        if (isSupportedLanguage(defaultLanguage)) {
            currentLanguage = defaultLanguage;
            return currentLanguage;
        }

        // 语言包 = en
        currentLanguage = "en";
        return currentLanguage;
    }

    /**
     * Before any resolution currentLanguage is "", so any supported code reports a change. With
     * current "en", "fr" gives true and "xx" gives false.
     */
    public static boolean isLanguageChanged(String language) {
        return isSupportedLanguage(language) && !language.equals(currentLanguage);
    }

    /**
     * Resolving the language may read preferences and the device locale the first time it is
     * called.
     */
    public static Context wrapContext(Context context) {
        return applyLocale(context, getLanguage2());
    }
}
