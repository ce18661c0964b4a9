/*
 * One serializable splash ad entry holding the image, the target link, the time window, the
 * display length and the weight RandomStrategy uses.
 */
package club.daltelio.ui.splashads.model;

import club.daltelio.baselibrary.model.NoProguard;

import java.io.Serializable;

public class SplashAdsItemData implements Serializable,NoProguard {
    public String imageUrl;
    public String jumpUrl;

    /** 开始展示时间 */
    public long startAt;

    /** 过期时间 */
    public long expireAt;

    /** 展示时长 单位：秒 */
    public int showSeconds;

    /** 权重 */
    public int weight;
}
