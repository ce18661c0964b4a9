/*
 * Closes a stream while swallowing IOException; a RuntimeException thrown by close still reaches
 * the caller.
 */
package club.daltelio.baselibrary.net;

import java.io.Closeable;
import java.io.IOException;

public class NetworkUtils {

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
