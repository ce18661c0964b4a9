/*
 * One row of the language list. It shows the language name and a selection mark when the entry is
 * the current language. On click it saves the language code to preferences and posts a
 * SelectedLanguageEvent carrying the entry, so other parts of the app can react to the change.
 */
package club.daltelio.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.daltelio.R;
import club.daltelio.baselibrary.language.LanguageInfo;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.events.SelectedLanguageEvent;

import org.greenrobot.eventbus.EventBus;

public class SelectLanguageHolder extends BaseViewHolder<LanguageInfo> {

    private TextView languageText;
    private TextView selectIcon;

    public SelectLanguageHolder(ViewGroup parent) {
        super(parent, R.layout.select_language_item);
        languageText = itemView.findViewById(R.id.select_lang_txt_language);
        selectIcon = itemView.findViewById(R.id.select_lang_img_select);
    }

    @Override
    public void bindData(LanguageInfo data) {
        super.bindData(data);

        // A null or empty name shows as blank text.
        languageText.setText(StringUtils.isNotEmpty(data.getLanguageStr()) ? data.getLanguageStr() : "");
        // INVISIBLE rather than GONE keeps the mark's space, so row text lines up whether or not
        // it is selected.
        selectIcon.setVisibility(data.isCurrentSelect()? View.VISIBLE : View.INVISIBLE);


    }

    @Override
    public void onItemViewClick(LanguageInfo data) {
        super.onItemViewClick(data);
        // Only the short code (for example "pt", not "pt-BR") is persisted.
        PreferenceStorageUtils.getInstance().setAppSelectedLanguage(data.getLanguageCode());
        EventBus.getDefault().post(new SelectedLanguageEvent(data));

    }
}
