/*
 * Reads a whole asset file into one UTF-8 string.
 */
package com.normenia.android.mxcore.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsStringUtils {

    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    public static String readStringFromAssetsSync(Context context, String path) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1. Decoding happens once at the end,
            // so a multi-byte character split across two chunks stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
