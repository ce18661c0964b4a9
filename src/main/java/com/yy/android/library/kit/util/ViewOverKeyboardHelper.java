/*
 * Detects the soft keyboard showing or hiding by watching the window's visible bottom edge on each
 * global layout pass, and resizes a content view to end at that edge. LayoutListener forwards
 * every pass to adjustLayout. adjustLayout compares the new bottom with the stored one, reports
 * keyboard state through the optional callback and sets the layout height. contentView,
 * layoutParams and a non-zero screenHeight must be set before the first pass.
 */
package com.yy.android.library.kit.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.yy.android.library.kit.util.callback.ValueCallback;

public class ViewOverKeyboardHelper {
    private float screenHeight;
    //上一次记录的可视区域底部位置
    private int previousBottom;


    private View contentView;

    private ViewGroup.LayoutParams layoutParams;
    //当键盘产生视角变化时的回调，true表示键盘弹出，false表示键盘收起
    @Nullable
    private ValueCallback<Boolean> keyboardCallback;


    final void adjustLayout() {
        int bottom = getVisibleBottom();
        if (bottom != previousBottom) {
            //比较当前与上一次的可视区域底部位置
            if(bottom< previousBottom){
                // Example: with screenHeight 2000, a bottom drop from 2000 to 1200 gives 0.4,
                // which is at least 0.2, so "shown" is reported; a 100-pixel shift gives 0.05 and
                // only resizes.
                float rate = (previousBottom - bottom) / screenHeight;
                //当键盘被弹出
                if (rate >= 0.2 && rate != 1) {
                    if(keyboardCallback!=null)
                        keyboardCallback.onResult(true);
                }
            }else{
                //当键盘被隐藏
                float rate = (bottom - previousBottom) / screenHeight;
                if (rate >= 0.2 && rate != 1) {
                    if(keyboardCallback!=null)
                        keyboardCallback.onResult(false);
                }
            }

            //将布局高度设为键盘上方的可视区域高度，使内容显示在键盘上面
            layoutParams.height = bottom;
            contentView.requestLayout();
            previousBottom = bottom;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    static class LayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        ViewOverKeyboardHelper helper;

        @Override
        public void onGlobalLayout() {
            helper.adjustLayout();
        }
    }
}
