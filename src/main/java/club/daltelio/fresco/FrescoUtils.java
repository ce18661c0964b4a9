/*
 * Provides a single shared instance that hands out image builders and loads decoded Bitmaps
 * through Fresco's image pipeline. newBuilder returns a fresh FrescoImageloadBuilder for
 * displaying into a FrescoImageView. loadImage builds an ImageRequest with optional resizing and
 * post-processing, fetches the decoded image, and reports the outcome to a LoadFrescoListener.
 * Results arrive through a subscriber on the data source rather than as a return value.
 */
package club.daltelio.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import club.daltelio.fresco.build.FrescoImageloadBuilder;
import club.daltelio.fresco.listener.LoadFrescoListener;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {

    private static FrescoUtils instance;

    private FrescoUtils(){}

    /**
     * Double-checked locking takes the class lock only while the instance is still null, so later
     * calls skip synchronisation.
     */
    public static FrescoUtils getInstance() {
        if (instance == null) {
            synchronized (FrescoUtils.class) {
                if (instance == null) {
                    instance = new FrescoUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 使用该方法，会返回实例
     * @return 返回ImageloadBuilder 包含：setView(FrescoImageView),setUri(String),setUseNewLoader(boolean),
     *         setPlaceholder(int),setCircle(boolean),setCornerRadius(int),setSize(Point)
     * */

    public FrescoImageloadBuilder newBuilder() {
        // Each call returns a new builder, so settings from one display never carry over to the
        // next.
        return new FrescoImageloadBuilder();
    }

    public void loadImage(Context context, String uri, int w, int h, BasePostprocessor postprocessor, final LoadFrescoListener listener) {
        ImageRequest request;
        ResizeOptions resizeOptions = null;
        // Resizing applies only when both sizes are nonzero. For example, w=200 and h=0 leaves
        // resizeOptions null and decodes at full size.
        if (w != 0 && h != 0)
            resizeOptions = new ResizeOptions(w, h);
        request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setProgressiveRenderingEnabled(false)
                .setPostprocessor(postprocessor)
                .setResizeOptions(resizeOptions).build();

        // The context is passed as Fresco's caller context for this request.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The Bitmap belongs to the data source and is released after this callback
                // returns, so the listener must copy it if it needs it later. The listener must be
                // non-null.
                listener.onLoadSuccess(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onLoadFailed();
            }
        }, CallerThreadExecutor.getInstance());
    }
}
