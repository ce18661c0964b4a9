/*
 * Renders one first-level category in a filter list. The row whose position equals a shared static
 * index is highlighted by setting its selected state and switching which of its border lines show.
 */
package club.daltelio.ui.categories.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.categories.model.FirstCategory;

public class MainFilterListViewHolder extends BaseViewHolder<FirstCategory> {

    @BindView(R.id.v_line_top)
    View vLineTop;
    @BindView(R.id.tv_fiter_name)
    TextView tvFiterName;
    @BindView(R.id.v_line_bottom)
    View vLineBottom;
    @BindView(R.id.v_line_right)
    View vLineRight;
    @BindView(R.id.ly_main_filter_list)
    View lyMainFilterList;

    /**
     * Shared by every holder, and each row reads it only in bindData, so whoever changes it must
     * rebind the affected rows.
     */
    public static int selectedPosition;

    public MainFilterListViewHolder(ViewGroup parent) {
        super(parent, R.layout.main_filter_list_item);
        if (itemView != null) {
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void bindData(FirstCategory firstCategory) {
        final String name = firstCategory.getName();

        // The selected row shows its bottom line and hides its right one, and its top line appears
        // unless it is the first row. Unselected rows show only the right line.
        if (getLayoutPosition() == selectedPosition) {
            lyMainFilterList.setSelected(true);
            vLineRight.setVisibility(View.GONE);
            vLineBottom.setVisibility(View.VISIBLE);

            if (selectedPosition == 0) {
                vLineTop.setVisibility(View.INVISIBLE);
            }else {
                vLineTop.setVisibility(View.VISIBLE);
            }
        } else {
            lyMainFilterList.setSelected(false);
            vLineTop.setVisibility(View.INVISIBLE);
            vLineBottom.setVisibility(View.INVISIBLE);
            vLineRight.setVisibility(View.VISIBLE);
        }

        // A null or empty name leaves the label's current text in place.
        if (!TextUtils.isEmpty(name)) {
            tvFiterName.setText(name);
        }
    }
}
