/*
 * Hooks that each receive the Context and Uri of a navigation attempt.
 */
package club.daltelio.router;

import android.content.Context;
import android.net.Uri;

public interface IRouterCallback {

    void onNavigate(Context ctx, Uri uri);

    void onNotFound(Context ctx, Uri uri);
}
