/*
 * Butter Knife binding that assigns the activity's title bar and language list from the inflated
 * view, and nulls them again on unbind. findRequiredViewAsType throws if either id is missing or
 * the view has the wrong type.
 */
package club.daltelio.ui.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

public class SelectLanguageActivity_ViewBinding implements Unbinder {
  private SelectLanguageActivity activity;

  @UiThread
  public SelectLanguageActivity_ViewBinding(SelectLanguageActivity activity, View view) {
    this.activity = activity;

    activity.mCtlTitle = Utils.findRequiredViewAsType(view, R.id.select_lang_ctl_title, "field 'mCtlTitle'", CustomTitleLinearLayout.class);
    activity.mRlvLanguage = Utils.findRequiredViewAsType(view, R.id.select_lang_rrlv_language, "field 'mRlvLanguage'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectLanguageActivity activity = this.activity;
    // The activity reference is nulled below, so a second unbind fails here instead of silently
    // doing nothing.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mCtlTitle = null;
    activity.mRlvLanguage = null;
  }
}
