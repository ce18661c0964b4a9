package club.daltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.yy.android.lib.net.YYNet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appBootsFromManifestAndReachesTheStubServer() {
        assertSame(RuntimeEnvironment.getApplication(), FFApplication.getInstance());
        // BaseApplication.onCreate set the network config, whose base URL comes from the changed-host setting
        assertEquals(TestFFApplication.server.getBaseUrl(), YYNet.Companion.getInstance().getConfig().getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals("club.daltelio.ui.splash.SplashActivity", found.get(0).activityInfo.name);
    }
}
