/*
 * Converts a dp length to whole pixels by scaling it with the display density of the given
 * context's resources.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel, e.g. 5 dp at density 2.75 gives 14.
     */
    public static int dipToPx(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
