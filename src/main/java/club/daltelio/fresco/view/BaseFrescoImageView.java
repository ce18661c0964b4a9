/*
 * Lets FrescoFactory build requests and a controller from any view that supplies these values: the
 * URLs and placeholder, prebuilt requests, an existing controller and listener, a postprocessor,
 * and three behaviour flags. FrescoImageView is one implementation.
 */
package club.daltelio.fresco.view;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * What FrescoFactory reads from an image view to build its requests and controller.
 */
public interface BaseFrescoImageView {

    String getThumbnailUrl();

    String getThumbnailPath();

    String getLowThumbnailUrl();

    int getDefaultResID();

    ImageRequest getImageRequest();

    ImageRequest getLowImageRequest();

    DraweeController getDraweeController();

    ControllerListener getControllerListener();

    Postprocessor getPostProcessor();

    boolean getAutoPlayAnimations();

    boolean getTapToRetryEnabled();

    boolean getAutoRotateEnabled();
}
