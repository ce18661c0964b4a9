package com.didichuxing.doraemonkit;

import android.app.Application;

import com.didichuxing.doraemonkit.kit.AbstractKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DoraemonKit (the debug tool panel library is not served here): install keeps the app's
 * kits and lets each initialise; it draws no floating panel.
 */
public final class DoraemonKit {

    private static final List<AbstractKit> kits = new ArrayList<>();

    private DoraemonKit() {
    }

    public static void install(Application app, List<AbstractKit> appKits) {
        for (AbstractKit kit : appKits) {
            kit.onAppInit(app);
            kits.add(kit);
        }
    }
}
