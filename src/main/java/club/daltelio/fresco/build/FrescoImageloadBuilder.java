/*
 * display copies the settings collected by ImageloadBuilder onto the target FrescoImageView and
 * then starts the load. Rounding, circle, post-processing and resizing are applied only when set,
 * before the load begins. A flag chooses between the view's two load methods.
 */
package club.daltelio.fresco.build;

import android.graphics.Point;

import club.daltelio.fresco.view.FrescoImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.Postprocessor;

public class FrescoImageloadBuilder extends ImageloadBuilder {

    private void applyOptions(FrescoImageView view, int cornerRadius, boolean circle,
                              boolean anim, Point size, Postprocessor postprocessor) {

        view.setAnim(anim);
        view.setCornerRadius(cornerRadius);
        // The fade time is always 300 ms; the anim flag is set separately just above.
        view.setFadeTime(300); // 默认渐显300ms

        // A radius of 0, the default, leaves the corners square.
        if (cornerRadius > 0) {
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(cornerRadius);
            view.setRoundingParmas(params);
        }

        // Applied after any corner rounding, so a builder can request both.
        if (circle) {
            view.asCircle();
        }

        if (postprocessor != null) {
            view.setPostProcessor(postprocessor);
        }

        if (size != null) {
            view.setResize(size);
        }
    }

    @Override
    public void display() {
        // Without a target view, display does nothing and reports no error.
        if (view == null) {
            return;
        }
        applyOptions(view, cornerRadius, circle, animate, size, postprocessor);

        // Chooses loadWithNewLoader over load; both receive the same uri and placeholder.
        if (useNewLoader) {
            view.loadWithNewLoader(uri, placeholder);
        } else {
            view.load(uri, placeholder);
        }
    }
}
