/*
 * Inflates layout_send_voice_code into this LinearLayout on construction and carries a mutable
 * configured flag, false by default, that this class itself never reads.
 */
package club.daltelio.ui.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import club.daltelio.R

class VoiceCodeView(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    var configured: Boolean = false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_send_voice_code, this)
    }
}
