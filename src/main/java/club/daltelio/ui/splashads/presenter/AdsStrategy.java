/*
 * Base class for splash ad pickers. Each subclass implements pickAd and shares the expiry test and
 * the filter that keeps unexpired items in order.
 */
package club.daltelio.ui.splashads.presenter;

import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public  abstract class AdsStrategy {

    boolean isNotExpired(SplashAdsItemData item, long currentTime) {
        return item != null && item.expireAt > currentTime;
    }

    /**
     * Returns a new list, empty when the data or its item list is null. It holds the non-null
     * items whose expireAt lies after the current time, in source order.
     */
    List<SplashAdsItemData> filterValidItems(SplashAdsData splashAdsData) {
        List<SplashAdsItemData> todoList = new ArrayList<>();

        if (splashAdsData == null || splashAdsData.list == null) {
            return todoList;
        }

        long currentTime = Calendar.getInstance().getTimeInMillis();

        for (SplashAdsItemData adsItem : splashAdsData.list) {
            //过滤
            if (isNotExpired(adsItem, currentTime)) {
                todoList.add(adsItem);
            }
        }

        return todoList;
    }

    abstract SplashAdsItemData pickAd(SplashAdsData splashAdsData);
}
