/*
 * Holds LanguageInfo items for a language-choice dialog and builds a
 * SelectLanguageDialogViewHolder for every row; viewType is ignored, so all rows use one holder
 * class.
 */
package club.daltelio.ui.setting.adapter

import android.view.ViewGroup

import club.daltelio.baselibrary.language.LanguageInfo
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.ui.setting.viewholders.SelectLanguageDialogViewHolder

class SelectLanguageDialogAdapter : BaseRecyclerAdapter<LanguageInfo>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<LanguageInfo> {
        return SelectLanguageDialogViewHolder(parent)
    }
}
