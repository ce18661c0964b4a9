/*
 * Read-only page facts for the trackers. BaseFragment takes the page id from PageId and returns
 * null for the url, referrer, name and title.
 */
package club.daltelio.baselibrary.view;

import club.daltelio.baselibrary.model.TraceInfo;

/**
 * A page the trackers can report on: its page id, trace, url, referrer and title.
 */
public interface IYYTrackView {

    int getPageId();

    TraceInfo getTraceInfo();

    String getPageUrl();

    String getPageReferrer();

    String getPageName();

    CharSequence getTitle();
}
