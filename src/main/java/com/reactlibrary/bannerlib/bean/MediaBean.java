/*
 * Immutable value describing one banner item: its type code, its media url and its cover image
 * url, all fixed at construction.
 */
package com.reactlibrary.bannerlib.bean;

/**
 * One banner entry. Types: 1001 video, 1003 image with a 3D view, 1004 web page, anything else a
 * plain image; the cover is the video's or page's preview image.
 */
public class MediaBean {
    private int type;
    private String url;
    private String cover;

    /**
     * No argument is checked here, so url and cover may be null.
     */
    public MediaBean(int type, String url, String cover) {
        this.type = type;
        this.url = url;
        this.cover = cover;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }
}
