/*
 * The SDK builder also takes an application code and more; only these two exist here.
 */
package com.emarsys.config;

import android.app.Application;

/** Stand-in for the Emarsys SDK (not served): the setup values. */
public class EmarsysConfig {
    private final Application application;
    private final String merchantId;

    private EmarsysConfig(Application application, String merchantId) {
        this.application = application;
        this.merchantId = merchantId;
    }

    public Application getApplication() {
        return application;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public static class Builder {
        private Application application;
        private String merchantId;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder merchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public EmarsysConfig build() {
            return new EmarsysConfig(application, merchantId);
        }
    }
}
