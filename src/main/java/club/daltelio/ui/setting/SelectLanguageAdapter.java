/*
 * Recycler adapter for LanguageInfo items that creates a SelectLanguageHolder for every view type,
 * with storage and item clicks coming from BaseRecyclerAdapter.
 */
package club.daltelio.ui.setting;

import android.view.ViewGroup;

import club.daltelio.baselibrary.language.LanguageInfo;
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;

public class SelectLanguageAdapter extends BaseRecyclerAdapter<LanguageInfo> {

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        return new SelectLanguageHolder(viewGroup);
    }
}
