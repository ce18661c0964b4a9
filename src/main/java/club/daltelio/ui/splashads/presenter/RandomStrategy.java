/*
 * Picks a splash ad at random, giving each unexpired item a chance proportional to its weight.
 */
package club.daltelio.ui.splashads.presenter;

import club.daltelio.ui.splashads.model.SplashAdsData;
import club.daltelio.ui.splashads.model.SplashAdsItemData;

import java.util.List;

public class RandomStrategy extends AdsStrategy {

    /**
     * Walks the running sum of the normalized weights and returns the first index where the draw
     * in [0, 1) is at or below that sum. For example, weights 0.25 and 0.75 with a draw of 0.6
     * give index 1. Returns -1 if rounding leaves the total below the draw.
     */
    private int pickWeightedIndex(double[] weights) {
        double r = Math.random();
        double weightSum = 0;

        for (int i = 0; i < weights.length; ++i) {
            weightSum += weights[i];

            if (r <= weightSum) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public SplashAdsItemData pickAd(SplashAdsData splashAdsData) {
        if (splashAdsData == null || splashAdsData.list == null || splashAdsData.list.isEmpty()) {
            return null;
        }

        List<SplashAdsItemData> list = filterValidItems(splashAdsData);

        double weightSum = 0d;

        for (SplashAdsItemData item : list) {
            weightSum += item.weight;
        }

        // Also reached when every item has expired, since the sum then runs over an empty list.
        if (0 == weightSum) {
            return null;
        }

        double[] probabilityWeights = new double[list.size()];

        for (int i = 0; i < probabilityWeights.length; i++) {
            SplashAdsItemData item = list.get(i);
            probabilityWeights[i] = item.weight / weightSum;
        }

        int index = pickWeightedIndex(probabilityWeights);

        if (index > -1) {
            return list.get(index);
        }

        return null;
    }
}
