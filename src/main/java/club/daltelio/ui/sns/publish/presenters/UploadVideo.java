/*
 * Uploads a file with an HTTP PUT and reports progress, success or failure to a listener.
 * uploadInBackground hands the work to RxJava's io scheduler and returns immediately. doUpload
 * builds the request around UploadRequestBody, so progress reports come from the write path, and
 * then enqueues it with OkHttp. The outcome arrives on OkHttp's callback thread, not the caller's.
 */
package club.daltelio.ui.sns.publish.presenters;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadVideo {

    public static void uploadInBackground(final String url, final File file, final IUploadVideoListener uploadVideoListener) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                doUpload(url, file, uploadVideoListener);
            }
        });
    }

    private static void doUpload(String url, File file, final IUploadVideoListener uploadListener) {
        // Each upload builds its own client with default settings.
        OkHttpClient client = new OkHttpClient();
        // The null media type means the request carries no Content-Type taken from the body.
        RequestBody requestBody = RequestBody.create(null, file);
        Request request = new Request.Builder().url(url).put(new UploadRequestBody(requestBody, uploadListener)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (uploadListener != null) {
                    uploadListener.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success. Any other code, including other 2xx codes, is
                // reported as an error.
                if (response.code() == 200) {
                    if (uploadListener != null) {
                        uploadListener.onSuccess();
                    }
                } else {
                    if (uploadListener != null) {
                        uploadListener.onError();
                    }
                }

            }
        });
    }

    /**
     * onProgress receives a percentage from 0 to 100. The other two methods report the end of the
     * upload.
     */
    public interface IUploadVideoListener {
        void onProgress(int current);

        void onError();

        void onSuccess();
    }

}
