// Stand-in for React Native: the font families text views resolve fontFamily names in.
package com.facebook.react.views.text;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * No setTypeface or getTypeface here, unlike React Native's manager, so mFontCache stays empty.
 */
public class ReactFontManager {
    private static ReactFontManager sReactFontManagerInstance;

    private final Map<String, FontFamily> mFontCache = new HashMap<>();

    public static ReactFontManager getInstance() {
        if (sReactFontManagerInstance == null) {
            sReactFontManagerInstance = new ReactFontManager();
        }
        return sReactFontManagerInstance;
    }

    public static class FontFamily {
        private final SparseArray<Typeface> mTypefaceSparseArray = new SparseArray<>(4);

        public void setTypeface(int style, Typeface typeface) {
            mTypefaceSparseArray.put(style, typeface);
        }
    }
}
