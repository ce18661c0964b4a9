/*
 * Keeps the running Application in a static field set in onCreate; getInstance2 returns null
 * before onCreate runs.
 */
package club.daltelio.baselibrary;

import android.app.Application;

/**
 * 用来方便上下文引用
 */

public class InstanceAppclication extends Application {

    private static Application instance;
    public static Application  getInstance2(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance=this;
    }
}
