/*
 * Wires the five view fields of a MainFilterListViewHolder by id from a source view, and later
 * clears them; each binding can be unbound once.
 */
package club.daltelio.ui.categories.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;

public class MainFilterListViewHolder_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private club.daltelio.ui.categories.adapter.MainFilterListViewHolder target;

    @UiThread
    public MainFilterListViewHolder_ViewBinding(club.daltelio.ui.categories.adapter.MainFilterListViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the field in that error.
        target.vLineTop = Utils.findRequiredView(source, R.id.v_line_top, "field 'vLineTop'");
        // Also casts the found view to TextView.
        target.tvFiterName = Utils.findRequiredViewAsType(source, R.id.tv_fiter_name, "field 'tvFiterName'", TextView.class);
        target.vLineBottom = Utils.findRequiredView(source, R.id.v_line_bottom, "field 'vLineBottom'");
        target.vLineRight = Utils.findRequiredView(source, R.id.v_line_right, "field 'vLineRight'");
        target.lyMainFilterList = Utils.findRequiredView(source, R.id.ly_main_filter_list, "field 'lyMainFilterList'");
    }

    @Override
    @CallSuper
    public void unbind() {
        club.daltelio.ui.categories.adapter.MainFilterListViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second call hits the exception above.
        this.target = null;

        target.vLineTop = null;
        target.tvFiterName = null;
        target.vLineBottom = null;
        target.vLineRight = null;
        target.lyMainFilterList = null;
    }
}
