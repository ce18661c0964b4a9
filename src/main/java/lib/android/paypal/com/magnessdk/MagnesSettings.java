package lib.android.paypal.com.magnessdk;

import android.content.Context;

import androidx.annotation.NonNull;

import lib.android.paypal.com.magnessdk.network.MagnesNetworkingFactoryImpl;

/**
 * MagnesSettings is a model representing configuration settings supported by Magnes
 */
public class MagnesSettings {

    private String clientId;
    private String appGuid;
    private boolean trackingEnabled;
    private boolean verbose;
    private Environment environment;
    private boolean debug;
    private Context context;
    private MagnesNetworkingFactoryImpl networkingFactory;
    private int version;

    /**
     * Copies each builder field once, so builder calls made after build() do not change an object
     * already built.
     */
    private MagnesSettings(Builder builder) {
        this.version = builder.version;
        this.appGuid = builder.appGuid;
        this.clientId = builder.clientId;
        this.debug = builder.debug;
        this.verbose = builder.verbose;
        this.context = builder.context;
        this.networkingFactory = builder.networkingFactory;
        this.trackingEnabled = builder.trackingEnabled;
        this.environment = builder.environment;
    }


    /**
     * Provides the client ID
     *
     * @return {@link String} The client ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Provides the "appGuid" that uniquely identifies a merchant app on a device
     *
     * @return {@link String} app GUID
     */
    public String getAppGuid() {
        return appGuid;
    }

    /**
     * Indicates whether verbose logging is enabled
     *
     * @return {@link boolean} value indicating if the logging is verbose or not
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Get the {@link Environment} set on the builder.
     *
     * @return {@link Environment} the configured environment
     */
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Specify if logging should be enabled
     *
     * @return {@link boolean} value indicating if the logging is enabled or not
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Provides the {@link Context} of the merchant app
     *
     * @return {@link Context} of the merchant app
     */
    public Context getContext() {
        return context;
    }

    public MagnesNetworkingFactoryImpl getNetworkingFactory() {
        return networkingFactory;
    }

    /**
     * Specify if tracking is enabled
     *
     * @return {@link boolean} value indicating if the tracking is enabled or not
     */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * @return the version of Magnes set on the builder.
     */
    public int getVersion() {
        return version;
    }

    /**
     * A builder for constructing a MagnesSettings object.
     */
    public static class Builder {
        private String clientId;
        private String appGuid;
        private boolean trackingEnabled;
        /**
         * Stays -1 until setVersion is called.
         */
        private int version = -1;
        private boolean debug = false;
        private boolean verbose = false;
        /**
         * Defaults to LIVE unless setEnvironment is called.
         */
        private Environment environment = Environment.LIVE;
        private Context context;
        private MagnesNetworkingFactoryImpl networkingFactory;

        /**
         * The context is required up front and stored as given. Every other setting has a default.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * build the MagnesSettings object
         *
         * @return the constructed MagnesSettings object.
         */
        public MagnesSettings build() {
            // Each call returns a new settings object holding the builder's current values, so one
            // builder can produce several variants.
            return new MagnesSettings(this);
        }

        /**
         * Specify if logging should be enabled at VERBOSE level
         */
        @NonNull
        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        /**
         * The "appGuid" uniquely identifies a merchant app on a device
         */
        @NonNull
        public Builder setAppGuid(@NonNull String appGuid) throws InvalidInputException {
            // The limit is 36 characters, the length of a hyphenated UUID string. A 36-character
            // value passes and 37 throws. length() counts UTF-16 units, and a null appGuid fails
            // here with NullPointerException rather than InvalidInputException.
            if(appGuid.length() > 36) {
                throw new InvalidInputException("Application’s Globally Unique Identifier (AppGUID) exceeds maximum length allowed, This is a string that identifies the merchant application " +
                        "that sets up Magnes on the mobile device. If the merchant app does not pass an AppGuid, Magnes creates one to identify the app. An AppGuid is an application identifier " +
                        "per-installation; that is, if a new instance of the app is installed on the mobile device, or the app is reinstalled, it will have a new AppGuid. ***Maximum length: " +
                        "36 characters***");
            }

            this.appGuid = appGuid;
            return this;
        }

        @NonNull
        public Builder setEnvironment(@NonNull Environment environment) {
            this.environment = environment;
            return this;
        }

        @NonNull
        public Builder setVersion(MagnesSource magnesSource) {
            // Stores only the number taken from the source, not the source itself. A null
            // magnesSource throws NullPointerException.
            this.version = magnesSource.getVersion();
            return this;
        }
    }
}
