package club.daltelio.baselibrary.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import club.daltelio.baselibrary.statistic.adjust.AdjustInitHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yy.android.library.kit.util.applifecycle.AppContext;
import com.yy.android.yytracker.YYTracker;

/**
 * 统计数据
 * facebook: {@link #logFacebookEventWithParams(AppEventsLogger, String, Bundle)} {@link #logFacebookEvent(AppEventsLogger, String)}
 * firebase: {@link #logFirebaseEvent(FirebaseAnalytics, String, Bundle)}
 * adjust: {@link #logAdjustEvent(String)} {@link #logAdjustEventWithParams(String, Bundle)} {@link #logAdjustRevenueEvent(String, double, String, Bundle)}
 * 参数格式：key、value的形式
 * 1、常规参数：Bundle params = new {@link Bundle}(); params.putString("key", "value");
 * 2、partnerParameter-参数
 * Bundle milestonePartnerParameters = new Bundle(); milestonePartnerParameters.putString("key2", "value2");
 * params.putBundle("partnerParameter", milestonePartnerParameters);
 * <p>
 * NOTE - Only supports FaceBook Google Firebase Adjust.
 */
public class LogEventAnalysis {
    /**
     * Lazily created and holds no state, so a second instance from concurrent first calls would
     * behave the same.
     */
    private static LogEventAnalysis instances;

    public static LogEventAnalysis getInstance() {
        if (instances == null) {
            instances = new LogEventAnalysis();
        }
        return instances;
    }

    /**
     * log FaceBook Event with params
     *
     * @param appEventsLogger the log created externally. If  it is null, use the new AppEventsLogger
     * @param logFbEventName  the Defined by the FaceBook
     * @param params          the bundle of optional params
     */
    public void logFacebookEventWithParams(@Nullable final AppEventsLogger appEventsLogger, @NonNull final String logFbEventName, @Nullable final Bundle params) {
        // A null params becomes an empty Bundle, so logEvent always receives one.
        final Bundle bundleParams = params == null ? new Bundle() : params;
        AppEventsLogger appEventsLoggerTemp = appEventsLogger;
        if (appEventsLoggerTemp == null) {
            // Without a caller-supplied logger, a new one is built on the application context for
            // this call.
            appEventsLoggerTemp = AppEventsLogger.newLogger(AppContext.getContext());
        }
        appEventsLoggerTemp.logEvent(logFbEventName, bundleParams);
        // Flushing sends the queued event now rather than waiting for the SDK's own batching.
        appEventsLoggerTemp.flush();
        YYTracker.getInstance().getLogger().log("logEventFacebook, key = " + logFbEventName);
    }

    /**
     * log Firebase Events with params
     *
     * @param firebaseAnalytics the log created externally. If  it is null, use the new FirebaseAnalytics
     * @param logFbEventName    the name of event
     * @param params            the bundle of optional params
     */
    public void logFirebaseEvent(@Nullable final FirebaseAnalytics firebaseAnalytics, @NonNull final String logFbEventName, @Nullable final Bundle params) {
        final Bundle bundleParams = params == null ? new Bundle() : params;
        FirebaseAnalytics firebaseAnalyticsTemp = firebaseAnalytics;
        if (firebaseAnalyticsTemp == null) {
            firebaseAnalyticsTemp = FirebaseAnalytics.getInstance(AppContext.getContext());
        }
        // Unlike the Facebook path, nothing is flushed here.
        firebaseAnalyticsTemp.logEvent(logFbEventName, bundleParams);
        YYTracker.getInstance().getLogger().log("logEventFirebase, key = " + logFbEventName);
    }

    /**
     * log Adjust Revenue events
     * the event name is mapped to its Adjust token when one is configured
     *
     * @param revenueEventName the name of event
     * @param income           the revenue of the event
     * @param currency         the currency of income
     * @param params           the bundle of optional params
     */
    public void logAdjustRevenueEvent(@NonNull final String revenueEventName, final double income, @NonNull final String currency, @Nullable final Bundle params) {
        final Bundle bundleParams = params == null ? new Bundle() : params;
        // Known event names map to their configured Adjust token; an unmapped name is used as the
        // token itself, so a raw token can be passed directly.
        String token = AdjustInitHelper.INSTANCE.getEventTokens().get(revenueEventName);
        if (token == null) {
            token = revenueEventName;
        }
        final AdjustEvent event = new AdjustEvent(token);
        // Revenue is set before parameters are copied.
        event.setRevenue(income, currency);

        for (final String paramKeys : bundleParams.keySet()) {
            // The key "partnerParameter" is reserved: its nested Bundle's entries become partner
            // parameters and the key itself is never sent as a callback parameter.
            if ("partnerParameter".equals(paramKeys)) {
                final Bundle partnerParameterBundle = bundleParams.getBundle(paramKeys);
                for (final String key : partnerParameterBundle.keySet()) {
                    event.addPartnerParameter(key, String.valueOf(partnerParameterBundle.get(key)));
                }
            } else {
                // Values are turned into text with String.valueOf, so a null value arrives as
                // "null".
                event.addCallbackParameter(paramKeys, String.valueOf(bundleParams.get(paramKeys)));
            }

        }
        Adjust.trackEvent(event);
        YYTracker.getInstance().getLogger().log("logEventAdjust, key = " + revenueEventName);
    }

    /**
     * log Adjust Event
     *
     * @param eventName the name of event
     */
    public void logAdjustEvent(@NonNull final String eventName) {
        // Same as passing null params: no callback or partner parameters are added.
        logAdjustEventWithParams(eventName, null);
    }

    /**
     * log Adjust Event with params
     *
     * @param eventName the name of event
     * @param params    the bundle of optional params
     */
    public void logAdjustEventWithParams(@NonNull final String eventName, @Nullable final Bundle params) {
        final Bundle bundleParams = params == null ? new Bundle() : params;
        // Token lookup and parameter handling match logAdjustRevenueEvent, without revenue.
        String token = AdjustInitHelper.INSTANCE.getEventTokens().get(eventName);
        if (token == null) {
            token = eventName;
        }
        final AdjustEvent event = new AdjustEvent(token);

        for (final String paramKeys : bundleParams.keySet()) {
            if ("partnerParameter".equals(paramKeys)) {
                final Bundle partnerParameterBundle = bundleParams.getBundle(paramKeys);
                for (final String key : partnerParameterBundle.keySet()) {
                    event.addPartnerParameter(key, String.valueOf(partnerParameterBundle.get(key)));
                }
            } else {
                event.addCallbackParameter(paramKeys, String.valueOf(bundleParams.get(paramKeys)));
            }
        }
        Adjust.trackEvent(event);
        YYTracker.getInstance().getLogger().log("logEventAdjust, key = " + eventName);
    }

    /**
     * log FaceBook Event
     *
     * @param appEventsLogger the log created externally. If   it is null, use the new AppEventsLogger
     * @param logFbEventName  the Defined by the FaceBook
     */
    public void logFacebookEvent(@Nullable final AppEventsLogger appEventsLogger, @NonNull final String logFbEventName) {
        AppEventsLogger appEventsLoggerTemp = appEventsLogger;
        if (appEventsLoggerTemp == null) {
            appEventsLoggerTemp = AppEventsLogger.newLogger(AppContext.getContext());
        }
        // Logs the event with no parameters, then flushes right away.
        appEventsLoggerTemp.logEvent(logFbEventName);
        appEventsLoggerTemp.flush();
        YYTracker.getInstance().getLogger().log("logEventFacebook, key = " + logFbEventName);
    }
}
