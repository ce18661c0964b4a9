/*
 * Shows one share option as an icon-font glyph in a given color plus a name label. The constructor
 * inflates the row layout and binds the two views. bindData later copies the three values from a
 * ShareTypeData into them.
 */
package club.daltelio.ui.share.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.daltelio.R;
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder;
import club.daltelio.ui.share.model.ShareTypeData;
import club.daltelio.widget.IconFontTextView;

public class ShareViewHolder extends BaseViewHolder<ShareTypeData> {
    @BindView(R.id.share_dialog_item_txt_img)
    IconFontTextView mTxtImg;
    @BindView(R.id.share_dialog_item_txt_name)
    TextView mTxtName;

    public ShareViewHolder(ViewGroup parent){
        super(parent, R.layout.share_dialog_item);
        View itemView = this.itemView;
        // Binding only runs when the base class produced an item view; otherwise both view fields
        // stay null and bindData would fail when it dereferences them.
        if (itemView!=null){
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void bindData(ShareTypeData data) {
        super.bindData(data);
        String imageStr = data.getImageStr();
        int imageStrColor = data.getImageStrColor();
        String shareTypeContent = data.getShareTypeContent();
        // The icon is a text glyph drawn by IconFontTextView, so the data supplies both its text
        // and its text color.
        mTxtImg.setText(imageStr);
        mTxtImg.setTextColor(imageStrColor);
        mTxtName.setText(shareTypeContent);
    }
}
