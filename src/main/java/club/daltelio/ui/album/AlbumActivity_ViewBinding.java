/*
 * Fills AlbumActivity's two view fields from the inflated layout and clears them on unbind. It
 * assigns the fields directly, which works because they are protected and this class is in the
 * same package.
 */
package club.daltelio.ui.album;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.daltelio.widget.CustomTitleLinearLayout;

import com.ixrera.R;

public class AlbumActivity_ViewBinding implements Unbinder {

    private AlbumActivity activity;

    @UiThread
    public AlbumActivity_ViewBinding(AlbumActivity activity, View view) {
        this.activity = activity;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        activity.mCustomTitle = Utils.findRequiredViewAsType(view, R.id.custom_title, "field 'mCustomTitle'", CustomTitleLinearLayout.class);
        activity.mPhotoRecyclerView = Utils.findRequiredViewAsType(view, R.id.photo_recycler_view, "field 'mPhotoRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumActivity target = this.activity;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.mCustomTitle = null;
        target.mPhotoRecyclerView = null;
    }
}
