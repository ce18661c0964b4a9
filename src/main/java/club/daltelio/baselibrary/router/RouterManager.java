/*
 * Static router that maps URI paths to activities. initPages fills the shared pages map from a
 * generated RouterMap class. The open methods then rewrite the legacy scheme, notify the callback,
 * let interceptors claim the URI, accept only cfprime or app-link hosts, build an Intent with
 * typed extras and start it. Routing before initPages finds no page and reports not found.
 */
package club.daltelio.baselibrary.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import club.daltelio.baselibrary.utils.AppLinkUtils;
import club.daltelio.baselibrary.utils.ExceptionUtilsKt;
import club.daltelio.baselibrary.utils.UriEncodeUtilsKt;
import club.daltelio.router.IRouter;
import club.daltelio.router.IRouterCallback;
import club.daltelio.router.IRouterMap;
import club.daltelio.router.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouterManager {

    private static final HashMap<String, PageInfo> pages = new HashMap<>(); //所有页面注册信息
    /**
     * Checked in insertion order; the first match wins.
     */
    private static final List<BaseRouterInterceptor> interceptors = new ArrayList<>(); //路由拦截器

    /**
     * A null context or an empty string returns false without touching any callback.
     */
    public static boolean openUrlForResult(Context context, String routerUri, int requestCode) {
        if (context == null || TextUtils.isEmpty(routerUri)) {
            return false;
        }
        return openUriForResult(context, Uri.parse(routerUri), requestCode, null);
    }

    /**
     * Returns true once any interceptor claims the URI; an exception from an interceptor is
     * printed and yields false, so routing continues.
     */
    private static boolean runInterceptors(Context context, Uri routerUri, IRouterCallback callback) {
        Boolean notIntercepted = false;
        try {
            String uriPath = routerUri.getPath();
            for (BaseRouterInterceptor interceptor : interceptors) {
                if (interceptor.shouldIntercept(context, routerUri, uriPath)) {
                    notIntercepted = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notIntercepted;
    }

    public static boolean openUrlForResultWithCallback(Context context, String routerUri, int requestCode,
            IRouterCallback callback) {
        if (context == null || TextUtils.isEmpty(routerUri)) {
            return false;
        }
        return openUriForResult(context, Uri.parse(routerUri), requestCode, callback);
    }

    /**
     * Returns null when no key equals the path. The Intent carries the full URI as
     * router_page_url, then each query parameter, then the path minus its first character as
     * router_page_name, e.g. /goods/detail becomes goods/detail; a later put overwrites an earlier
     * one with the same name.
     */
    public static Intent buildIntent(Context context, Uri routerUri) {
        String uriPath = routerUri.getPath();
        Intent ret = null;
        //buildIntent
        for (Map.Entry<String, PageInfo> entry : pages.entrySet()) {
            if (entry != null && uriPath.equals(entry.getKey())) {
                PageInfo pageInfo = entry.getValue();
                ret = new Intent(context, pageInfo.getActivityClass());
                ret.putExtra("router_page_url", routerUri.toString());
                Set<String> parameterNames = routerUri.getQueryParameterNames();

                if (parameterNames != null) {
                    for (String parameterName : parameterNames) {
                        String parameterValue = UriEncodeUtilsKt.decode(routerUri.getQueryParameter(parameterName));
                        // Parameters declared in PageInfo are typed; all others stay strings.
                        if (pageInfo.getParams().containsKey(parameterName)) {
                            putTypedExtra(ret, parameterName, parameterValue,
                                    pageInfo.getParams().get(parameterName));
                        } else {
                            ret.putExtra(parameterName, parameterValue);
                        }
                    }

                    if (!TextUtils.isEmpty(uriPath)) {
                        ret.putExtra("router_page_name", uriPath.substring(1));
                    }
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Matches boxed wrapper classes by identity only, so int.class falls through to a string. A
     * parse failure such as "abc" for Integer is printed and the extra is left out; Boolean yields
     * false for anything but "true" ignoring case; Character keeps only the first char, so "yes"
     * becomes 'y'.
     */
    private static void putTypedExtra(Intent intent, String name, String value, Class<?> clazz) {
        try {
            if (clazz == Integer.class) {
                intent.putExtra(name, Integer.valueOf(value));
            } else if (clazz == Long.class) {
                intent.putExtra(name, Long.valueOf(value));
            } else if (clazz == Boolean.class) {
                intent.putExtra(name, Boolean.valueOf(value));
            } else if (clazz == Double.class) {
                intent.putExtra(name, Double.valueOf(value));
            } else if (clazz == Short.class) {
                intent.putExtra(name, Short.valueOf(value));
            } else if (clazz == Float.class) {
                intent.putExtra(name, Float.valueOf(value));
            } else if (clazz == Byte.class) {
                intent.putExtra(name, Byte.valueOf(value));
            } else if (clazz == Character.class) {
                intent.putExtra(name, Character.valueOf(value.charAt(0)));
            } else {
                intent.putExtra(name, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addInterceptor(BaseRouterInterceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    /**
     * Returns true when an activity was started or an interceptor claimed the URI.
     */
    public static boolean openUriForResult(Context context, Uri routerUri, int requestCode, IRouterCallback callback) {
        boolean success = false;
        if (context != null && routerUri != null) {
            String scheme = routerUri.getScheme();
            // rewrite the legacy "fromfactory" scheme to "cfprime"
            if (scheme != null && scheme.startsWith("fromfactory")) {
                StringBuilder uriBuilder = new StringBuilder(routerUri.toString());
                uriBuilder.replace(0, 11, "cfprime");
                routerUri = Uri.parse(uriBuilder.toString());
                scheme = "cfprime";
            }

            if (callback != null) {
                // Fires before the interceptors, so it sees every attempt, with the rewritten URI.
                callback.onNavigate(context, routerUri);
            }

            // An intercepted URI returns true without starting anything or calling onNotFound.
            if (runInterceptors(context, routerUri, callback)) {
                return true;
            }

            if (!"cfprime".equals(scheme) && !AppLinkUtils.INSTANCE.isAppLinkHost(routerUri)) {
                if (callback != null) {
                    callback.onNotFound(context, routerUri);
                }
                return false;
            }

            // Null when the path is not registered, including before initPages has run.
            Intent intent = buildIntent(context, routerUri);
            if (intent != null) {
                boolean isActivity = (context instanceof Activity);
                // startActivityForResult needs an Activity, so a non-Activity context ignores the
                // request code and adds FLAG_ACTIVITY_NEW_TASK, which starting an activity from
                // outside an activity requires.
                if (!isActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if (isActivity && requestCode != -1) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                success = true;
            }

            if (!success && callback != null) {
                callback.onNotFound(context, routerUri);
            }
        }

        return success;
    }

    /**
     * Runs the interceptors alone, without navigating.
     */
    public static boolean intercept(Context context, Uri routerUri) {
        return runInterceptors(context, routerUri, null);
    }

    public static boolean openUri(Context context, Uri routerUri, IRouterCallback callback) {
        return openUriForResult(context, routerUri, -1, callback);
    }

    /**
     * Instantiates the class named after the runtime class plus $$Router, e.g.
     * DetailActivity$$Router, and binds the activity to it; a missing class is ignored, and other
     * reflective failures go to recordError.
     */
    public static void bindRouter(Object activity, Bundle savedInstanceState) {
        try {
            Class<?> router = Class.forName(activity.getClass().getName() + "$$Router");
            IRouter proxyActivity = (IRouter) router.newInstance();
            proxyActivity.bind(activity, savedInstanceState);
        } catch (ClassNotFoundException e) {
            //nothing to do
        } catch (InstantiationException e) {
            ExceptionUtilsKt.recordError(e);
        } catch (IllegalAccessException e) {
            ExceptionUtilsKt.recordError(e);
        }
    }

    /**
     * Instantiates RouterMap reflectively and returns its init result, or the empty map made first
     * if a caught error occurs.
     */
    private static HashMap<String, PageInfo> loadRouterMap() {
        HashMap<String, PageInfo> pages = new HashMap<>();

        try {
            IRouterMap routerMap = (IRouterMap) Class.forName("club.daltelio.router.RouterMap")
                    .newInstance();
            pages = routerMap.init();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            ExceptionUtilsKt.recordError(e);
        } catch (InstantiationException e) {
            ExceptionUtilsKt.recordError(e);
        } catch (NoClassDefFoundError e) {
            ExceptionUtilsKt.recordError(e);
        }

        return pages;
    }


    public static boolean openUrl(Context context, String routerUri) {
        if (context == null || TextUtils.isEmpty(routerUri)) {
            return false;
        }
        return openUri(context, Uri.parse(routerUri), null);
    }

    /**
     * Loads only while pages is empty, so an empty load is retried on the next call.
     */
    public static void initPages() {
        if (pages.isEmpty()) {
            pages.putAll(loadRouterMap());
        }
    }

    /**
     * Unchecked cast; because of erasure, a wrong type fails where the caller uses the result, not
     * here.
     */
    public static <T> T castTo(Object object) throws ClassCastException {
        return (T) object;
    }
}
