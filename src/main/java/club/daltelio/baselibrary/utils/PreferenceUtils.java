/*
 * Wraps SharedPreferences with two lazily created singletons: getInstance() for the "itemSpref"
 * file and getTimeoutInstance() for "timeout". Both expose typed getters and setters on the file
 * their instance opened. Each accessor calls initPreferences after the double-checked creation, so
 * the preferences field is set before any get or set runs. Setters named Sync, and clear2, use
 * commit(), which writes to disk before returning. The others use apply(), which updates memory at
 * once and writes in the background.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.log.ActionLog;

/**
 * Wrapper of SharedPreferences
 * 单例
 */
public class PreferenceUtils {
	
    /**
     * volatile makes the double-checked locking publish a fully constructed instance to other
     * threads.
     */
    private static volatile PreferenceUtils instance;
    private static volatile PreferenceUtils timeoutInstance;
    /**
     * Read once when the class loads. BaseApplication.instance must already be set, or appContext
     * stays null and initPreferences throws.
     */
    private static Context appContext = BaseApplication.instance;
    private volatile SharedPreferences preferences;

    public static PreferenceUtils getTimeoutInstance() {
        if (timeoutInstance == null) {
            synchronized (PreferenceUtils.class) {
                if (timeoutInstance == null) {
                    timeoutInstance = new PreferenceUtils();
                }
            }
        }
        // Called on every access; after the first call it does nothing, because preferences is
        // already set.
        timeoutInstance.initPreferences("timeout");
        return timeoutInstance;
    }

	public static PreferenceUtils getInstance() {
        if (instance == null) {
        	synchronized (PreferenceUtils.class) {
				if (instance == null)
					instance = new PreferenceUtils();
			}
        }
        instance.initPreferences("itemSpref");
        return instance;
    }

    /**
     * Init the Preferences instance
     */
    public synchronized void initPreferences(String name) {
        // Only the first name passed to an instance takes effect; later calls with a different
        // name keep the file opened first.
        if (preferences == null) {
            preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * Get String with default value
     */
    public String getStringWithDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Get float with default value
     */
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    /**
     *  set float value
     */
    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Get Int with default value
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * Get long with default value
     */
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Get String
     */
    public String getString(String key) {
        // A missing key and a stored "" both return "".
        return preferences.getString(key, "");
    }

    /**
     * Get boolean
     */
    public Boolean getBoolean(String key, boolean defValue) {
        // Returns a boxed Boolean, autoboxed from the primitive read.
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 是否包含某个key
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Set String synchronously
     */
    public void setStringSync(String key, String value) {
        try {
            // commit() blocks until written. Exceptions are printed and swallowed, and its boolean
            // result is not checked.
            preferences.edit().putString(key,value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set String asynchronously
     */
    public void setStringAsync(String key, String value) {
        // SharedPreferences treats a null value as removal of the key.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Set Boolean Synchronously
     */
    public void setBooleanSync(String key, boolean value) {
        try{
            preferences.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set Boolean asynchronously
     */
    public void setBooleanAsync(String key, boolean value) {
        try {
            // Failures are logged and reported instead of propagating to the caller.
            preferences.edit().putBoolean(key,value).apply();
        } catch (Exception e) {
            ActionLog.INSTANCE.log("PreferenceUtils", e.getMessage());
            ExceptionUtilsKt.recordError(e);
        }
    }

    /**
     * Set Int
     */
    public void setInt(String key, int value) {
    	preferences.edit().putInt(key, value).apply();
    }

    /**
     * set long
     */
    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 清除该key所对应的值
     */
    public void remove2(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear2() {
        // Removes every key in this instance's file and commits synchronously.
        preferences.edit().clear().commit();
    }

}
