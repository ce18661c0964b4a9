/*
 * Fetches or decodes share images, saves each one to the gallery, and reports progress and the
 * final bitmap list through DownLoadImagesFinishInterface. downloadShareImages picks the path from
 * the ShareContent type. Type 1 loads URLs through Fresco via downloadImage; type 2 decodes data
 * URLs synchronously via ImageUtils. Both paths name saved files with buildFileName and fire
 * onFinish one second after the last image is collected. getLocalImagePath looks for a file with
 * the same naming under StorageUtils.getExternalStoragePath.
 */
package club.daltelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ThreadUtils;
import club.daltelio.fresco.FrescoUtils;
import club.daltelio.fresco.listener.LoadFrescoListener;
import club.daltelio.ui.share.model.ShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImageDownloadUtils {
    /**
     * These values are compared with ShareContent.getType() and also select the naming scheme in
     * buildFileName.
     */
    private static final int DOWNLOAD_IMAGE_TYPE_ASYNC = 1;
    private static final int DOWNLOAD_IMAGE_TYPE_SYNC = 2;

    private static volatile ImageDownloadUtils instance = null;

    private ImageDownloadUtils() {

    }

    public static ImageDownloadUtils getInstance() {
        if (instance == null) {
            synchronized (ImageDownloadUtils.class) {
                if (instance == null) {
                    instance = new ImageDownloadUtils();
                }
            }
        }
        return instance;
    }

    /**
     * For async names, a trailing jpg or png is kept as the suffix, and the rest of the URL goes
     * through StringUtils.removePattern with a pattern matching anything except letters, digits
     * and '-'. For example, an async URL ending in "a.png" keeps "png" and drops its final three
     * characters before filtering. Sync names are the MD5 hex of the whole URL with suffix jpg.
     * Any other type filters the whole URL and also gets jpg.
     */
    private String buildFileName(int imageGetType, String imageUrl) {
        String md5 = imageUrl;
        String suffix = "jpg";
        if (imageGetType == DOWNLOAD_IMAGE_TYPE_ASYNC) {
            try {
                if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".png")) {
                    md5 = imageUrl.substring(0, (imageUrl.length() - 3));
                    suffix = imageUrl.substring(imageUrl.length() - 3);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            md5 = StringUtils.removePattern("[^a-zA-Z0-9-]", md5);
        } else if (imageGetType == DOWNLOAD_IMAGE_TYPE_SYNC) {
            md5 = MDFive.md5ForString(imageUrl);
        } else {
            md5 = StringUtils.removePattern("[^a-zA-Z0-9-]", imageUrl);
        }

        return md5 + "." + suffix;
    }

    /**
     * Returns the absolute path only when a file with the buildFileName name already exists in the
     * external folder. Otherwise, and when that folder path is blank, it returns null.
     */
    public String getLocalImagePath(Activity context, int imageGetType, String imageUrl) {
        String filename = buildFileName(imageGetType, imageUrl);
        String localPath = StorageUtils.getExternalStoragePath(context);
        if (StringUtils.isBlank(localPath)) {
            return null;
        }

        File file = new File(localPath + "/" + filename);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    public void downloadShareImages(final Activity activity, ShareContent content, final DownLoadImagesFinishInterface finishInterface) {
        final List<String> images_url = content.getImages_url();
        int type = content.getType();

        if (type == DOWNLOAD_IMAGE_TYPE_ASYNC) {
            downloadImagesAsync(activity, images_url, finishInterface);
        } else if (type == DOWNLOAD_IMAGE_TYPE_SYNC) {
            downloadImagesSync(activity, images_url, finishInterface);
        } else {
            // Unknown types finish at once with an empty list and no onProgress call.
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            if (finishInterface != null) {
                finishInterface.onFinish(bitmaps);
            }
        }
    }

    public void downloadImage(Context activity, String imageUrl, final DownLoadImageInterface imageInterface) {

        // Fresco decodes at the screen's width and height. Both outcomes are posted to the main
        // thread, so imageInterface always runs there.
        FrescoUtils.getInstance().loadImage(activity, imageUrl, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), null, new LoadFrescoListener() {
            @Override
            public void onLoadSuccess(final Bitmap bitmap) {
                ThreadUtils.runOnMainThread(() -> {
                    if (imageInterface != null) {
                        imageInterface.onSuccess(bitmap);
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                ThreadUtils.runOnMainThread(() -> {
                    if (imageInterface != null) {
                        imageInterface.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Runs entirely on the calling thread, one URL after another, so the list keeps URL order.
     * Each URL is decoded by ImageUtils.decodeDataUrl, saved under an MD5 file name and counted.
     * With an empty list neither callback runs.
     */
    public void downloadImagesSync(final Activity activity, final List<String> imageUrls, final DownLoadImagesFinishInterface finishInterface) {
        final List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            String imageUrl = imageUrls.get(i);
            Bitmap bitmap = ImageUtils.INSTANCE.decodeDataUrl(activity, imageUrl);
            String filename = buildFileName(DOWNLOAD_IMAGE_TYPE_SYNC, imageUrl);
            bitmaps.add(bitmap);
            ImageUtils.INSTANCE.saveBitmapToGallery(activity, bitmap, filename);
            if (finishInterface != null) {
                finishInterface.onProgress(imageUrls.size(), bitmaps.size());
            }
            // The sizes match only after the last URL, so onFinish is scheduled once, on the main
            // thread, one second later.
            if (bitmaps.size() == imageUrls.size()) {
                ThreadUtils.runOnMainThreadDelayed(() -> {
                    if (finishInterface != null) {
                        finishInterface.onFinish(bitmaps);
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Starts every download at once, so bitmaps are added in completion order, not URL order. A
     * failure contributes the icon resource instead of a downloaded bitmap. An empty list starts
     * nothing and never calls onFinish.
     */
    public void downloadImagesAsync(final Activity activity, final List<String> imageUrls, final DownLoadImagesFinishInterface finishInterface) {
        final List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            final String imageUrl = imageUrls.get(i);
            downloadImage(activity, imageUrl, new DownLoadImageInterface() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // Saving is moved off the main thread because downloadImage delivers onSuccess
                    // on the main thread.
                    ThreadUtils.runOnBackgroundThread(() -> {
                        String filename = buildFileName(DOWNLOAD_IMAGE_TYPE_ASYNC, imageUrl);
                        ImageUtils.INSTANCE.saveBitmapToGallery(activity, bitmap, filename);
                        collect(bitmap);
                    });

                }

                @Override
                public void onFailure() {
                    // onFailure also arrives on the main thread; the fallback icon is decoded and
                    // collected there and is not saved to the gallery.
                    Resources res = activity.getResources();
                    Bitmap defaultIcon = BitmapFactory.decodeResource(res,
                        R.mipmap.new_icon);
                    collect(defaultIcon);
                }

                // Called from background threads on success and from the main thread on failure,
                // so the add and the size read happen under one lock. Each call therefore gets a
                // distinct count, and exactly one call sees the URL total and schedules onFinish.
                // For example, three URLs give counts 1, 2 and 3, and only the third schedules it.
                private void collect(Bitmap bitmap) {
                    final int count;
                    synchronized (bitmaps) {
                        bitmaps.add(bitmap);
                        count = bitmaps.size();
                    }
                    // onProgress runs on whichever thread collected the bitmap, which is not
                    // necessarily the main thread.
                    if (finishInterface != null) {
                        finishInterface.onProgress(imageUrls.size(), count);
                    }
                    if (count == imageUrls.size()) {
                        ThreadUtils.runOnMainThreadDelayed(() -> {
                            if (finishInterface != null) {
                                finishInterface.onFinish(bitmaps);
                            }
                        }, 1000, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }
    }

    // 下载多张图片回调
    public interface DownLoadImagesFinishInterface {
        void onProgress(int total, int current);

        void onFinish(List<Bitmap> bitmapList);
    }

    // 下载一张图片回调
    public interface DownLoadImageInterface {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }
}
