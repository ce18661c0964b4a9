/*
 * Connects a ShareViewHolder's two view fields to views in its row by id, and clears them again on
 * unbind. ButterKnife.bind in the holder's constructor is what leads to this constructor.
 */
package club.daltelio.ui.share.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.R;
import club.daltelio.widget.IconFontTextView;

public class ShareViewHolder_ViewBinding implements Unbinder {
    private ShareViewHolder target;

    @UiThread
    public ShareViewHolder_ViewBinding(ShareViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted field name appears in that message.
        target.mTxtImg = Utils.findRequiredViewAsType(source, R.id.share_dialog_item_txt_img, "field 'mTxtImg'", IconFontTextView.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.share_dialog_item_txt_name, "field 'mTxtName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareViewHolder target = this.target;
        // A second unbind is rejected; the target is cleared first so the holder is released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtImg = null;
        target.mTxtName = null;
    }
}
