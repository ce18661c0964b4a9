package club.daltelio;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

import club.daltelio.baselibrary.net.NetUtils;
import club.daltelio.ui.splash.SplashActivityKt;
import club.daltelio.widget.SplashDialog;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.rn.update.RNBundleUtils;
import club.daltelio.stubserver.StubServer;

/**
 * Robolectric boots this in place of the manifest's FFApplication (its rule for a "Test" + name class in
 * the same package): the app as it is, with the stub server started on 127.0.0.1 and the app's own
 * changed-host setting pointed at it before the app's start-up reads it; the tracking hosts, which have
 * no setting of their own, are pointed at it through their public fields. The RN bundle update reads
 * its config from a fixed outside host that has no host setting, so its own switch (the one the debug
 * panel toggles) is turned off. A device gives the app a native
 * library folder, which Fresco's SoLoader reads at start; Robolectric leaves it unset, so it is set here.
 */
public class TestFFApplication extends FFApplication {

    public static final StubServer server = new StubServer().start();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationInfo info = getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(getFilesDir().getParentFile(), "lib").getPath();
        }
        PreferenceStorageUtils.getInstance().setChangeHost(server.getBaseUrl());
        NetUtils.trackUrl = server.getBaseUrl();
        NetUtils.eventTrackUrl = server.getBaseUrl();
        RNBundleUtils.Companion.setAutoUpdateSwitch(false);
        // each test is a new start of the app, but Robolectric keeps the splash flags' statics between tests
        SplashActivityKt.setSplashShown(false);
        SplashDialog.Companion.setSplashShowing(false);
    }
}
