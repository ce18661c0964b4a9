/*
 * Loads a Typeface from a path inside the app's assets using Typeface.createFromAsset.
 */
package club.daltelio.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    
    public static Typeface createTypeface(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
