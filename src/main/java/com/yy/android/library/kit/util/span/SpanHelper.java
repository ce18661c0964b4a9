/*
 * Holds a ClickableSpan whose colour, underline and click action are set by the caller instead of
 * the default link style.
 */
package com.yy.android.library.kit.util.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class SpanHelper {
    public static class CommonClickSpan extends ClickableSpan {

        @ColorInt
        private int linkColor;
        private boolean underlined;
        private View.OnClickListener clickListener;

        /**
         * Leaves the colour 0 (fully transparent ARGB), no underline and no listener, so clicks do
         * nothing beyond clearing highlight.
         */
        public CommonClickSpan() {
        }

        public CommonClickSpan(@ColorInt int linkColor, boolean underlined, View.OnClickListener clickListener) {
            this.linkColor = linkColor;
            this.underlined = underlined;
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // A transparent highlight stops the TextView from showing a selection background
            // behind the tapped span.
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
            }
            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link appearance entirely with the stored colour and underline
            // flag.
            ds.setColor(linkColor);
            ds.setUnderlineText(underlined);
        }
    }
}
