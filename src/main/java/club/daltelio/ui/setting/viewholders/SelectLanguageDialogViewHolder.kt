/*
 * Binds a LanguageInfo to a row in the language dialog list, showing its display string and its
 * current-selection state.
 */
package club.daltelio.ui.setting.viewholders

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.language.LanguageInfo
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import kotlinx.android.synthetic.main.dialog_select_language_item.*

class SelectLanguageDialogViewHolder(parent: ViewGroup) : BaseViewHolder<LanguageInfo>(parent, R.layout.dialog_select_language_item) {

    override fun bindData(data: LanguageInfo) {
        super.bindData(data)
        dialog_item_language_txt_name.text = data.languageStr
        // The current language is shown through the image view's selected state, not its
        // visibility.
        dialog_item_language_img_select.isSelected = data.isCurrentSelect
    }
}
