/*
 * Picks splash ads in rotation. The index kept in preference storage marks the starting point, and
 * the first unexpired item after that position is returned, wrapping round to the head.
 */
package club.daltelio.ui.splashads.presenter;

import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderStrategy extends AdsStrategy {

    private SplashAdsItemData pickInRotation(SplashAdsData splashAdsData, int index) {
        SplashAdsItemData itemData = null;

        if (splashAdsData == null || splashAdsData.list == null) {
            return itemData;
        }

        // An out-of-range index, or the last position, restarts at the head. For example, with
        // three items, index 1 searches 2, 0, 1, while index 2 becomes -1 and searches 0, 1, 2.
        if (index < -1 || index >= splashAdsData.list.size() - 1) {
            index = -1;
        }

        List<SplashAdsItemData> list = splashAdsData.list;
        List<SplashAdsItemData> todoList = new ArrayList<>();
        list.subList(index + 1, list.size());
        todoList.addAll(list.subList(index + 1, list.size()));
        todoList.addAll(list.subList(0, index + 1));

        long currentTime = Calendar.getInstance().getTimeInMillis();

        for (SplashAdsItemData adsItem :
                todoList) {
            if (isNotExpired(adsItem, currentTime)) {
                // 进行轮播
                itemData = adsItem;
                break;
            }
        }

        // Null when every item is null or expired.
        return itemData;
    }

    @Override
    public SplashAdsItemData pickAd(SplashAdsData splashAdsData) {

        int index = PreferenceStorageUtils.getInstance().getShowAdsItemIndex();

        return pickInRotation(splashAdsData, index);
    }
}
