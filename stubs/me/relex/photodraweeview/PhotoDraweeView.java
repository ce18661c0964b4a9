// Stand-in for PhotoDraweeView (me.relex:photodraweeview; not served): a Fresco drawee view that
// shows the whole photo fitted into the view, sized by the decoded image's dimensions.
package me.relex.photodraweeview;

import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Unlike the library's view, this stub has no pinch or double-tap zoom.
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    /** Takes the decoded image size and redraws the photo fitted to it. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        requestLayout();
        invalidate();
    }
}
