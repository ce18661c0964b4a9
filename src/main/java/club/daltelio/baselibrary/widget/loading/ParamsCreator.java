/*
 * Picks default circle radius and spacing for the loading indicator from the screen's pixel width,
 * read once from the default display in the constructor. Both methods test the width bands from
 * widest down, so the first band that matches wins. Within a band every density branch returns the
 * same value, so only the width changes the result.
 */
package club.daltelio.baselibrary.widget.loading;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ParamsCreator {

    private int screenWidth;
    private int densityDpi;

    public ParamsCreator(Context context) {
        // The width is the default display's width in pixels; densityDpi comes from that display's
        // DisplayMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        densityDpi = dm.densityDpi;
    }

    /**
     * Radius in pixels by width: 1400 or more gives 50, 1000 or more gives 48, 700 or more gives
     * 34, and anything narrower gives 30; a 1080-wide screen gets 48.
     */
    public int circleRadius() {
        if (screenWidth >= 1400) {
            return 50;
        } else if (screenWidth >= 1000) {
            if (densityDpi >= 480) {
                return 48;
            } else {
                return 48;
            }
        } else if (screenWidth >= 700) {
            if (densityDpi >= 320) {
                return 34;
            } else if (densityDpi >= 240) {
                return 34;
            } else {
                return 34;
            }
        } else if (screenWidth >= 500) {
            if (densityDpi >= 320) {
                return 30;
            } else if (densityDpi >= 240) {
                return 30;
            } else {
                return 30;
            }
        } else {
            return 30;
        }
    }

    /**
     * Spacing in pixels over the same bands: 12 from 1000 up, 8 from 700, otherwise 5.
     */
    public int circleSpacing() {
        if (screenWidth >= 1400) {
            return 12;
        } else if (screenWidth >= 1000) {
            if (densityDpi >= 480) {
                return 12;
            } else {
                return 12;
            }
        } else if (screenWidth >= 700) {
            if (densityDpi >= 320) {
                return 8;
            } else if (densityDpi >= 240) {
                return 8;
            } else {
                return 8;
            }
        } else if (screenWidth >= 500) {
            if (densityDpi >= 320) {
                return 5;
            } else if (densityDpi >= 240) {
                return 5;
            } else {
                return 5;
            }
        } else {
            return 5;
        }
    }
}
