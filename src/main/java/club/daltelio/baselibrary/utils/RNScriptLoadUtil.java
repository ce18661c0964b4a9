package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录已加载的脚本, 避免同一文件被加载多次
 */
public class RNScriptLoadUtil {
    /**
     * Holds both sourceURL keys from file loads and asset bundle names; the set is shared by all
     * callers for the life of the process.
     */
    private static Set<String> loadedScripts = new HashSet<>();

    public static boolean loadScriptFromFileOnce(String fileName, CatalystInstance catalystInstance, String sourceURL, boolean loadSynchronously) {
        boolean isLoaded;
        // A key already present returns true without touching catalystInstance, even if a
        // different instance is passed.
        if (loadedScripts.contains(sourceURL)) {
            isLoaded = true;
        } else {
            isLoaded = loadScriptFromFile(fileName, catalystInstance, sourceURL, loadSynchronously);
            // Only successes are recorded, so a failed attempt or one with a null instance is
            // retried on the next call.
            if (isLoaded) {
                loadedScripts.add(sourceURL);
            }
        }
        return isLoaded;
    }

    public static void clearLoadedScripts() {
        if (loadedScripts != null) {
            loadedScripts.clear();
        }
    }

    public static void removeLoadedScript(String sourceUrl) {
        loadedScripts.remove(sourceUrl);
    }


    /**
     * 从assets加载bundle
     */
    private static boolean loadScriptFromAssets(Context context, CatalystInstance catalystInstance, String assetsBundleName, boolean loadSynchronously) {
        if (!assetsBundleName.startsWith("assets://")) {
            assetsBundleName = "assets://" + assetsBundleName;
        }
        try {
            if (catalystInstance != null) {
                catalystInstance.loadScriptFromAssets(context.getAssets(), assetsBundleName, loadSynchronously);
                // Returns true once the call returns without throwing; a null catalystInstance
                // falls through to false.
                return true;
            }
        } catch (Throwable e) {
            ActionLog.INSTANCE.log("RNScriptLoadUtil", e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
        }
        return false;
    }

    @Nullable
    public static CatalystInstance getCatalystInstance(ReactInstanceManager manager) {
        if (manager == null) {
            Log.e("RNScriptLoadUtil", "manager is null!!");
            return null;
        }

        // Null while the React context has not been created yet.
        ReactContext context = manager.getCurrentReactContext();

        if (context == null) {
            Log.e("RNScriptLoadUtil", "context is null!!");
            return null;
        }

        return context.getCatalystInstance();
    }


    /**
     * 加载js文件
     */
    private static boolean loadScriptFromFile(String fileName, CatalystInstance catalystInstance, String sourceURL, boolean loadSynchronously) {
        // result stays true only when catalystInstance is non-null and loadScriptFromFile does not
        // throw.
        boolean result = true;
        try {
            if (catalystInstance != null) {
                catalystInstance.loadScriptFromFile(fileName, sourceURL, loadSynchronously);
            } else {
                result = false;
            }
        } catch (Throwable e) {
            result = false;
            ActionLog.INSTANCE.log("RNScriptLoadUtil", e.getMessage());
            Crashlytics.INSTANCE.recordException(e);
            // Builds a diagnostic path by joining sourceURL and fileName, then reports whether it
            // exists along with the call arguments.
            File file = new File(sourceURL + File.separator + fileName);
            Crashlytics.INSTANCE.recordException(new Throwable("loadScriptFromFile error: "
                    + "File exists:+" + file.exists()
                    + " fileName :" + fileName
                    + " sourceUrl:" + sourceURL
                    + " loadSynchronously:" + loadSynchronously
                    + " getMessage: " + e.getMessage()));
        }
        return result;
    }

    public static boolean loadScriptFromAssetsOnce(Context context, CatalystInstance catalystInstance, String assetsBundleName, boolean loadSynchronously) {
        boolean isLoaded;
        if (loadedScripts.contains(assetsBundleName)) {
            isLoaded = true;
        } else {
            isLoaded = loadScriptFromAssets(context, catalystInstance, assetsBundleName, loadSynchronously);
            if (isLoaded) {
                loadedScripts.add(assetsBundleName);
            }
        }
        return isLoaded;
    }
}
