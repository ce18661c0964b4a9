/*
 * Read-only model of one item: name, image and link URLs, an id and a list of Param text pieces.
 * It has no setters or constructor, so its fields stay null unless some code writes them directly.
 */
package club.daltelio.udesk;

import club.daltelio.baselibrary.model.NoProguard;

import java.util.List;

/**
 * The data model of Udesk Order
 * Each param describes one piece of detail text:
 * color       -  text color
 * text        -  text content
 * size        -  text size
 */

public class OrderMessage implements NoProguard{
    private String name;
    private String imgUrl;
    private String url;
    private String goodsId;
    private List<Param> params;

    public String getGoodsId() {
        return goodsId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public List<Param> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public static class Param implements NoProguard{
        /**
         * These defaults hold when a piece arrives without its own value: color #333333, size 12,
         * fold 0 and udBreak 0.
         */
        private String color = "#333333";
        private String text;
        private int fold = 0;
        private int udBreak = 0;
        private int size = 12;

        public String getColor() {
            return color;
        }

        public int getFold() {
            return fold;
        }

        public int getSize() {
            return size;
        }

        public String getText() {
            return text;
        }

        public int getUdBreak() {
            return udBreak;
        }
    }
}
