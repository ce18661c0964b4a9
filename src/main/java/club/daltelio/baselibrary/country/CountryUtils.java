/*
 * Reads and writes the chosen country's name and code in PreferenceStorageUtils. When nothing is
 * stored, it falls back to "gb" and "United Kingdom". saveCountryData and isCountryChanged both
 * expect an array holding the name at index 0 and the code at index 1.
 */
package club.daltelio.baselibrary.country;

import android.text.TextUtils;

import club.daltelio.baselibrary.utils.PreferenceStorageUtils;

public class CountryUtils {
    public static String getCurrentCountryCode() {
        // An empty stored code falls back to "gb"; a stored "GB" becomes "gb" after the
        // lowercasing below.
        String countryCode = TextUtils.isEmpty(PreferenceStorageUtils.getInstance().getCountryCode()) ? "gb" : PreferenceStorageUtils.getInstance().getCountryCode();

        return countryCode.toLowerCase();
    }

    public static void saveCountryData(String[] countryData) {
        if (null != countryData && countryData.length >= 2) {
            PreferenceStorageUtils.getInstance().setCountryName(countryData[0]);
            PreferenceStorageUtils.getInstance().setCountryCode(countryData[1]);
        }
    }

    public static boolean isCountryChanged(String[] countryData) {
        if (null != countryData && countryData.length >= 2) {
            // Only the name is compared, so a changed code with the same name counts as unchanged.
            return !PreferenceStorageUtils.getInstance().getCountryName().equals(countryData[0]);
        }
        // A null array, or one with fewer than two entries, never counts as a change.
        return false;
    }

    /**
     * 拿到选中的国家
     */
    public static void fillCountryInfo(CountryCode fillCountry) {
        // Name and code fall back independently, so a stored name can be paired with the default
        // code.
        if (!TextUtils.isEmpty(PreferenceStorageUtils.getInstance().getCountryName())) {
            fillCountry.setCountry(PreferenceStorageUtils.getInstance().getCountryName());
        } else {
            fillCountry.setCountry("United Kingdom");
        }
        if (!TextUtils.isEmpty(PreferenceStorageUtils.getInstance().getCountryCode())) {
            fillCountry.setCode(PreferenceStorageUtils.getInstance().getCountryCode());
        } else {
            fillCountry.setCode("gb");
        }
    }
}
