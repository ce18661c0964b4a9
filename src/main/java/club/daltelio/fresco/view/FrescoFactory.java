/*
 * Builds Fresco image requests and a drawee controller from settings read off a
 * BaseFrescoImageView, through static methods that keep no state of their own. The request
 * builders read the view's postprocessor and auto-rotate flag, and all but the low-thumbnail one
 * enable local thumbnail previews. The resized variants differ only in adding ResizeOptions taken
 * from a caller-supplied Point. buildController reads requests already stored on the view rather
 * than building them itself, so those must be created and set on the view before it is called.
 */
package club.daltelio.fresco.view;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoFactory {

    public static ImageRequest createLowThumbnailRequest(BaseFrescoImageView baseFrescoImageView) {
        // TextUtils.isEmpty is true for both null and "", so either case yields a null request
        // that the caller must handle.
        if (TextUtils.isEmpty(baseFrescoImageView.getLowThumbnailUrl())) {
            return null;
        }
        return ImageRequest.fromUri(Uri.parse(baseFrescoImageView.getLowThumbnailUrl()));
    }

    public static DraweeController buildController(BaseFrescoImageView baseFrescoImageView) {
        // Passing the view's current controller as the old controller lets Fresco reuse it instead
        // of allocating a new one on each build.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        return builder
                .setImageRequest(baseFrescoImageView.getImageRequest())
                .setAutoPlayAnimations(baseFrescoImageView.getAutoPlayAnimations())
                .setTapToRetryEnabled(baseFrescoImageView.getTapToRetryEnabled())
                .setLowResImageRequest(baseFrescoImageView.getLowImageRequest())
                .setControllerListener(baseFrescoImageView.getControllerListener())
                .setAutoPlayAnimations(true) //自动播放gif动画
                .setOldController(baseFrescoImageView.getDraweeController())
                .build();
    }

    /**
     * build Fresco request
     */
    public static ImageRequest createResizedResourceRequest(BaseFrescoImageView baseFrescoImageView, Point calculatedPoint) {
        // calculatedPoint.x becomes the target width and y the height, so Point(200, 100) asks the
        // pipeline to downsample the decode toward 200x100 rather than the resource's full size.
        return ImageRequestBuilder.newBuilderWithResourceId(baseFrescoImageView.getDefaultResID())
                .setPostprocessor(baseFrescoImageView.getPostProcessor())
                .setAutoRotateEnabled(baseFrescoImageView.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(calculatedPoint.x, calculatedPoint.y))
                .build();
    }

    public static ImageRequest createResourceRequest(BaseFrescoImageView baseFrescoImageView) {
        return ImageRequestBuilder.newBuilderWithResourceId(baseFrescoImageView.getDefaultResID())
                .setPostprocessor(baseFrescoImageView.getPostProcessor())
                .setAutoRotateEnabled(baseFrescoImageView.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

    public static ImageRequest createThumbnailRequest(BaseFrescoImageView baseFrescoImageView) {
        // A non-empty thumbnail URL wins, and the local thumbnail path is used only when the URL
        // is null or "".
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(baseFrescoImageView.getThumbnailUrl()) ? baseFrescoImageView.getThumbnailPath() : baseFrescoImageView.getThumbnailUrl()))
                .setPostprocessor(baseFrescoImageView.getPostProcessor())
                .setAutoRotateEnabled(baseFrescoImageView.getAutoRotateEnabled())
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

    public static ImageRequest createResizedThumbnailRequest(BaseFrescoImageView baseFrescoImageView, Point calculatedPoint) {
        // Same source choice as the unresized thumbnail request, with decode size capped by
        // calculatedPoint.
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(baseFrescoImageView.getThumbnailUrl()) ? baseFrescoImageView.getThumbnailPath() : baseFrescoImageView.getThumbnailUrl()))
                .setPostprocessor(baseFrescoImageView.getPostProcessor())
                .setAutoRotateEnabled(baseFrescoImageView.getAutoRotateEnabled())
                .setResizeOptions(new ResizeOptions(calculatedPoint.x, calculatedPoint.y))
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
    }

}
