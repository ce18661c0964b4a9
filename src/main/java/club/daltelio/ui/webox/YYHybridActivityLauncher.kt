/*
 * Subclasses MXHybridActivityLauncher unchanged; @Keep stops shrinking from removing it.
 */
package club.daltelio.ui.webox

import androidx.annotation.Keep
import com.yy.android.webapp.container.MXHybridActivityLauncher

@Keep
class YYHybridActivityLauncher : MXHybridActivityLauncher() {
}
