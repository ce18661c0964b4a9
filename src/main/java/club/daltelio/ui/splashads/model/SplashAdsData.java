/*
 * Gson model of the splash-ads reply. The ad strategies here read its item list, which is filled
 * from the JSON key itemList.
 */
package club.daltelio.ui.splashads.model;

import club.daltelio.baselibrary.model.NoProguard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SplashAdsData implements NoProguard {

    public String countryCode;

    public String gender;

    public String strategy;

    @SerializedName("itemList")
    public List<SplashAdsItemData> list;
}
