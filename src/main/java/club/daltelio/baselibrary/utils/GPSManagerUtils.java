/*
 * Wraps the system LocationManager in a lazily created singleton and returns a cached fix without
 * requesting new updates. getInstance builds the object on its first call, fetching the manager
 * once from BaseApplication.instance, which must already be set.
 */
package club.daltelio.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import club.daltelio.baselibrary.BaseApplication;
import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;

public class GPSManagerUtils {
    private static GPSManagerUtils instance;
    private LocationManager locationManager;

    private GPSManagerUtils(){
        locationManager = (LocationManager) BaseApplication.instance.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPSManagerUtils getInstance(){
        if (instance == null){
            instance = new GPSManagerUtils();
        }
        return instance;
    }

    /**
     * 获取经纬度
     */
    public Location getLocation() {
        Location location = null;
        // Either fine or coarse location is enough; with neither, null comes back without querying
        // the manager. GPS is asked first and the network provider only when GPS has no cached
        // fix; any exception is logged and recorded, and null is returned.
        if (ContextCompat.checkSelfPermission(BaseApplication.instance,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(BaseApplication.instance,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) { //有直接获取
            try {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null){
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }
            } catch (Exception e) {
                ActionLog.INSTANCE.log("gps_get",e.getMessage());
                Crashlytics.INSTANCE.recordException(e);
            }
        }
        return location;
    }
}
