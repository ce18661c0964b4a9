package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * Stand-in for RxPermissions 0.9 (not served here). The permission dialog belongs to the device, so
 * this emits the grant state that the system reports for each permission, without asking.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Permission state(String permission) {
        return new Permission(permission, isGranted(permission),
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    /** One Permission per permission asked. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> states = new ArrayList<>();
        for (String permission : permissions) {
            states.add(state(permission));
        }
        return Observable.fromIterable(states);
    }

    /** One Permission for all: granted when every one is, rationale when any wants it. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : list) {
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
                granted &= p.granted;
                rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        }).toObservable();
    }

    /** True when every permission asked is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEachCombined(permissions).map(p -> p.granted);
    }

    /** Maps each upstream item to whether every permission asked is granted. */
    public <T> ObservableTransformer<T, Boolean> ensure(String... permissions) {
        return upstream -> upstream.flatMap(ignored -> request(permissions));
    }
}
