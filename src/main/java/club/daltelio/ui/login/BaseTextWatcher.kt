/*
 * Gives empty bodies for all three TextWatcher callbacks, so subclasses override only the
 * callbacks they need.
 */
package club.daltelio.ui.login

import android.text.Editable
import android.text.TextWatcher

open class BaseTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
