/*
 * Connects SnsDetailActivity's title, list, loading and error fields to views by id, and hooks the
 * reload button to reloadingDada. unbind clears those fields and detaches the click listener. The
 * reload button is kept here in viewReload because the activity has no field for it.
 */
package club.daltelio.ui.sns.index;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.CustomTitleLinearLayout;

public class SnsDetailActivity_ViewBinding implements Unbinder {
    private SnsDetailActivity target;

    private View viewReload;

    @UiThread
    public SnsDetailActivity_ViewBinding(final SnsDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.sns_detail_title, "field 'mTitle'", CustomTitleLinearLayout.class);
        target.mRlvList = Utils.findRequiredViewAsType(source, R.id.sns_detail_rlv_list, "field 'mRlvList'", RecyclerView.class);
        target.mLoading = Utils.findRequiredView(source, R.id.sns_detail_loading, "field 'mLoading'");
        target.mError = Utils.findRequiredView(source, R.id.sns_detail_error_load, "field 'mError'");
        // The reload button id comes from a different R class; the message names the method the
        // view serves.
        view = Utils.findRequiredView(source, com.ixrera.R.id.network_error_btn_reload, "method 'reloadingDada'");
        viewReload = view;
        // DebouncingOnClickListener ignores further clicks until a reset it posts to the main
        // thread has run, so a quick double tap calls reloadingDada once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reloadingDada();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SnsDetailActivity target = this.target;
        // Unbinding twice throws; clearing target first marks the bindings as released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRlvList = null;
        target.mLoading = null;
        target.mError = null;

        // Removing the listener drops the button's reference back to the activity.
        viewReload.setOnClickListener(null);
        viewReload = null;
    }
}
