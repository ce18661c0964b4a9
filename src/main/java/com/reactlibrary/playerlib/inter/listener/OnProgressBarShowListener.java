/*
 * Declares a paired show and hide callback, neither of which takes arguments.
 */
package com.reactlibrary.playerlib.inter.listener;

/**
 * 外围进度条的显示与隐藏
 */
public interface OnProgressBarShowListener {

    void onProgressBarShow();

    void onProgressBarHide();
}
