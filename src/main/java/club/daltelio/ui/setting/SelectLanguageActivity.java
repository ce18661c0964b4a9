/*
 * Shows a list of languages the user can pick for the app. onAfterCreate requests the language
 * config and turns each server row into a LanguageInfo. If the request fails or returns no usable
 * rows, it uses the local list from LanguageUtils.getLanguages() instead. Either way the result
 * goes into languageList and refreshLanguageList renders it. refreshLanguageList relies on the
 * adapter that onPostInit creates. Tapping a row reports a statistics event with the chosen code
 * and closes the screen.
 */
package club.daltelio.ui.setting;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import club.daltelio.R;
import club.daltelio.baselibrary.language.LanguageInfo;
import club.daltelio.baselibrary.language.LanguageUtils;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.baselibrary.statistic.PageId;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.routerannotaions.Router;
import club.daltelio.ui.setting.dataservice.LanguageService;
import club.daltelio.widget.CustomTitleLinearLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@PageId(19)
@Router("/select_language")
public class SelectLanguageActivity extends BaseActivity {

    @BindView(R.id.select_lang_ctl_title)
    protected CustomTitleLinearLayout mCtlTitle;
    @BindView(R.id.select_lang_rrlv_language)
    protected RecyclerView mRlvLanguage;

    private SelectLanguageAdapter adapter;
    /**
     * Rows are appended here and never cleared, so every call of the subscribe callbacks adds to
     * whatever the list already holds.
     */
    private List<LanguageInfo> languageList = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_language;
    }

    /**
     * The Disposable returned by subscribe is not kept, so the lint warning about an ignored
     * result is suppressed.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onAfterCreate() {
        super.onAfterCreate();

        BaseRetrofit.INSTANCE.createService(LanguageService.class)
                .getLanguageConfig()
                .subscribe(data -> {
                    // This local list shadows the field, so a response with no usable rows can be
                    // detected before anything is merged.
                    List<LanguageInfo> languageList = new ArrayList<>();
                    // Column 0 of each row is the full code and column 2 the display name. For
                    // example "pt-BR" gives the code "pt" and the cookie "pt-BR".
                    for (ArrayList<String> bean : data.body.getIxreraAppLanguagev2()) {
                        LanguageInfo language = new LanguageInfo();
                        // A row that is too short or has null entries throws before add(), and the
                        // empty catch skips just that row, so one bad row leaves the rest intact.
                        try {
                            language.setLanguageCode(bean.get(0).split("-")[0]);
                            language.setLanguageStr(bean.get(2));
                            language.setLanguageCookie(bean.get(0));
                            languageList.add(language);
                        }catch (Exception e){}
                    }
                    // 接口无数据时使用本地语言列表
                    if(languageList.size()>0) {
                        this.languageList.addAll(languageList);
                    }else {
                        this.languageList.addAll(LanguageUtils.getLanguages());
                    }
                    refreshLanguageList();
                },err-> {
                    // A failed request falls back to the same local list as an empty response
                    // does.
                    this.languageList.addAll(LanguageUtils.getLanguages());
                    refreshLanguageList();

                });
    }

    @Override
    public void onPostInit() {
        // refreshLanguageList fills this adapter, so it must be created before the language list
        // is rendered.
        adapter = new SelectLanguageAdapter();
        mRlvLanguage.setLayoutManager(new LinearLayoutManager(this));
        mRlvLanguage.setAdapter(adapter);

        // Saving the choice happens in SelectLanguageHolder.onItemViewClick; this listener only
        // reports the code under key "b" and closes the screen.
        adapter.setItemClickListener((language, view, i) -> {
            Hashtable<String, Object> oeParams = new Hashtable<>();
            oeParams.put("b", language.getLanguageCode());
            StatAddEventUtil.reportView(mRlvLanguage, 1, this, oeParams);

            finish();
        });
    }

    @Override
    public void sendPageStatistics() {
        super.sendPageStatistics();
        // Module id 1 here matches the 1 passed to reportView when a row is clicked.
        mRlvLanguage.setTag(R.id.module_id, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks each entry whose code equals the current language as selected, clearing all others. It
     * then replaces the adapter contents with the whole list and stops the page performance
     * recorder.
     */
    public void refreshLanguageList() {
        mCtlTitle.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                SelectLanguageActivity.this.finish();
            }
        });

        // Compared against the code part before the hyphen, not against the full cookie value.
        String currentLaunguage = LanguageUtils.getLanguage2();
        for(int i = 0,size = languageList.size();i<size;i++){
            LanguageInfo language = languageList.get(i);
            if(language.getLanguageCode().equals(currentLaunguage)) {
                language.setCurrentSelect(true);
                continue;
            }
            language.setCurrentSelect(false);
        }
        // Clearing first keeps the adapter an exact copy of languageList rather than appending
        // duplicates.
        adapter.clear();
        adapter.addAll(languageList);

        getPerformanceRecorder().stop();
    }

}
