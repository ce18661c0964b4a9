/*
 * Produces one location result for a caller, reported through a numeric code. startTracking first
 * obtains the fine-location permission, directly on old API levels and through RxPermissions
 * otherwise. requestLocation then schedules a timeout and tries cached coordinates from
 * preferences, then the network and GPS providers' last known fixes. Every outcome goes through
 * deliverLocation, whose reported flag lets only the first result reach the listener, so a later
 * timeout or error after a success is dropped. The reported flag is never reset, so each instance
 * reports at most once.
 */
package club.daltelio.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity

import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.utils.PreferenceUtils
import club.daltelio.baselibrary.utils.ThreadUtils

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Requests a one-shot device location using [LocationManager].
 */
class GpsTracker : LocationListener {

    /**
     * Result codes: 0 located, 1 permission not granted, 11 permission denied with a rationale to show,
     * 2 no provider enabled, 3 no last known location, -1 request failed, -2 timed out.
     */
    interface LocationChangedListener {
        fun onLocation(code: Int, location: Location?)
    }

    /**
     * Set at the start of startTracking and read only by deliverLocation.
     */
    private var locationListener: LocationChangedListener? = null
    /**
     * Set on the first delivery; the delayed timeout runnable checks it too, so a result that
     * already arrived blocks the later -2.
     */
    @Volatile
    private var reported = false
    /**
     * Kept so the timeout can unregister this listener; it stays null if the timeout fires before
     * requestLocation obtains the system service, and then only -2 is delivered.
     */
    private var locationManager: LocationManager? = null

    fun startTracking(context: FragmentActivity, timeoutSeconds: Int, locationChangedListener: LocationChangedListener) {
        locationListener = locationChangedListener
        // Below API 23 the permission is fixed at install time, so there is no runtime prompt;
        // when it is missing, the settings screen is opened and code 1 is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                requestLocation(context, timeoutSeconds)
            } else {
                SettingUtils.openSettings(context)
                deliverLocation(1, null)
            }
        } else {
            val rxPermissions = RxPermissions(context)
            // Each Permission emission picks a code: granted leads to a location request, a denial
            // with a rationale to show gives 11, and any other denial gives 1; the error consumer
            // is empty, so a stream error delivers nothing.
            rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ value ->
                    if (value.granted) {
                        requestLocation(context, timeoutSeconds)
                    } else {
                        if (value.shouldShowRequestPermissionRationale) {
                            deliverLocation(11, null)
                        } else {
                            deliverLocation(1, null)
                        }
                    }
                }) { _ -> }
        }
    }

    /**
     * First call wins; every later code, such as the timeout's -2 after a success, is discarded.
     */
    private fun deliverLocation(code: Int, location: Location?) {
        if (reported) return
        reported = true
        locationListener?.onLocation(code, location)
    }

    /**
     * Runs on the main thread after the delay, unregisters provider updates and reports -2, which
     * is ignored if a result was already delivered.
     */
    private fun scheduleTimeout(timeoutSeconds: Int) {
        ThreadUtils.runOnMainThreadDelayed(Runnable {
            locationManager?.removeUpdates(this)
            deliverLocation(-2, null)
        }, timeoutSeconds.toLong(), TimeUnit.SECONDS)
    }

    @SuppressLint("MissingPermission")
    private fun requestLocation(activity: Activity, timeoutSeconds: Int) {
        // Scheduled before the cache check, so it still fires after a cached or immediate result
        // and is then discarded by the reported flag.
        scheduleTimeout(timeoutSeconds)
        val longitude = PreferenceUtils.getInstance().getFloat("longitude", 0f)
        val latitude = PreferenceUtils.getInstance().getFloat("latitude", 0f)
        // 0f is the default when a key is unset, so the cache is used only when both stored
        // coordinates are nonzero; otherwise the providers are queried.
        if (latitude != 0f && longitude != 0f) {
            val cacheLocation = Location("gps").apply {
                this.latitude = latitude.toDouble()
                this.longitude = longitude.toDouble()
            }
            deliverLocation(0, cacheLocation)
            return
        }
        // Stays 0 unless no provider is enabled (2) or neither provider has a last known fix (3).
        var code = 0
        var location: Location? = null
        try {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            this.locationManager = locationManager
            val gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (!networkProviderEnabled && !gpsProviderEnabled) {
                code = 2
            } else {
                // The network fix is read first and a non-null GPS fix replaces it; for example, a
                // network fix with a null GPS fix reports the network fix with code 0.
                if (networkProviderEnabled) {
                    // Updates are requested at most every 60000 ms and after 10 m of movement,
                    // with this object as the listener.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (60 * 1000).toLong(), 10f, this)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }
                if (gpsProviderEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (60 * 1000).toLong(), 10f, this)
                    val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (gpsLocation != null) {
                        location = gpsLocation
                    }
                }
                if (location == null) {
                    code = 3
                }
            }
            deliverLocation(code, location)
        } catch (e: Exception) {
            ActionLog.logError("gps_request", e.message)
            e.printStackTrace()
            deliverLocation(-1, location)
        }
    }

    override fun onLocationChanged(location: Location) {
    }

    override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {}

    override fun onProviderEnabled(s: String) {}

    override fun onProviderDisabled(s: String) {}

    companion object {
    }
}
