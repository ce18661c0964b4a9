/*
 * Describes one route: the Activity class to start and a map from each parameter name to its
 * expected class. RouterMap fills one of these per route.
 */
package club.daltelio.router;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PageInfo {

    /**
     * A second addParam with the same key replaces the earlier type, and getParams returns this
     * live map, not a copy.
     */
    private final Map<String, Class> params;

    /**
     * Stays null until setActivityClass is called.
     */
    private Class<? extends Activity> activityClass;

    public PageInfo() {
        this.params = new HashMap<String, Class>();
    }

    public void addParam(String key, Class value) {
        params.put(key, value);
    }

    public Map<String, Class> getParams() {
        return params;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }
}
