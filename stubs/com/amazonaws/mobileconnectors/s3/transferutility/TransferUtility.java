package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the S3 TransferUtility (aws-android-sdk-s3 is not served): uploads a file with a
 * PUT to the client's object URL on a background thread and reports to the observer's listener
 * on the main thread, as the real one does.
 */
public class TransferUtility {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final AmazonS3Client s3;
    private final Handler main = new Handler(Looper.getMainLooper());

    private TransferUtility(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        String url = s3.getObjectUrl(bucket, key);
        // Unlike the SDK, which reports progress while bytes go out, this stub sends one PUT and
        // reports IN_PROGRESS and COMPLETED back to back only after the response, or FAILED with 0
        // bytes.
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url)
                        .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                try (Response response = HTTP.newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code() + " for " + url);
                }
                main.post(() -> {
                    observer.update(TransferState.IN_PROGRESS, file.length(), file.length(), null);
                    observer.update(TransferState.COMPLETED, file.length(), file.length(), null);
                });
            } catch (Exception e) {
                main.post(() -> observer.update(TransferState.FAILED, 0, file.length(), e));
            }
        }, "transfer-" + observer.getId()).start();
        return observer;
    }

    public static class Builder {
        private AmazonS3Client s3;

        public Builder context(Context context) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public TransferUtility build() {
            if (s3 == null) throw new IllegalArgumentException("AmazonS3Client is required");
            return new TransferUtility(s3);
        }
    }
}
