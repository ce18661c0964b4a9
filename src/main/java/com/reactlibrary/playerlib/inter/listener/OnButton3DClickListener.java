/*
 * Declares one callback with no arguments, so the handler learns only that the 3D control was
 * clicked.
 */
package com.reactlibrary.playerlib.inter.listener;

/**
 * 点击左下角3D控件，回调点击事件
 */

public interface OnButton3DClickListener {

    void onButton3DClick();
}
