/*
 * Common contract of screens: it extends the tracking view with context, liveness, loading state,
 * web view access, script evaluation and performance recording.
 */
package club.daltelio.baselibrary.view;

import android.content.Context;

import club.daltelio.baselibrary.statistic.PagePerformanceRecorder;
import club.daltelio.baselibrary.widget.BaseWebView;

/**
 * What presenters, modules and observers may ask of any screen (activity, fragment or dialog).
 */
public interface IBaseView extends IYYTrackView {

    Context getContext();

    boolean isAlive();

    /**
     * Shows the loading state; hideLoadingState hides it again.
     */
    void showLoadingState();

    void hideLoadingState();

    /**
     * BaseFragment returns null, so callers must handle a screen that has no web view.
     */
    BaseWebView getWebView();

    void evaluateScript(String message);

    PagePerformanceRecorder getPerformanceRecorder();

    int getLayoutResId();
}
