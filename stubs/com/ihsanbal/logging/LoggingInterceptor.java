package com.ihsanbal.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for com.github.ihsanbal:LoggingInterceptor (not served). It hands on to the app's own
 * copy of that library, com.yy.android.lib.net.logging.
 */
public class LoggingInterceptor implements Interceptor {

    private final Interceptor delegate;

    private LoggingInterceptor(Interceptor delegate) {
        this.delegate = delegate;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }

    /**
     * Only loggable, tag and setLevel exist in this stub; the library's Builder also takes
     * headers, query params, request and response tags and a custom logger.
     */
    public static class Builder {
        private final com.yy.android.lib.net.logging.LoggingInterceptor.Builder builder =
                new com.yy.android.lib.net.logging.LoggingInterceptor.Builder();

        public Builder loggable(boolean isDebug) {
            builder.loggable(isDebug);
            return this;
        }

        public Builder tag(String tag) {
            builder.tag(tag);
            return this;
        }

        public Builder setLevel(Level level) {
            builder.setLevel(com.yy.android.lib.net.logging.Level.valueOf(level.name()));
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(builder.build());
        }
    }
}
