package club.daltelio.rn.camera.frameprocessor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import com.facebook.proguard.annotations.DoNotStrip;

/**
 * Base class for Frame Processor Plugins. Each plugin has a name and a single
 * {@code callback} method that is invoked with a frame and its parameters.
 * <p>
 * To register a plugin, call {@link #register(FrameProcessorPlugin)}.
 */
@Keep
@DoNotStrip
public abstract class FrameProcessorPlugin {

    /**
     * Fixed at construction and returned unchanged by getName.
     */
    @NonNull private final String mName;

    /**
     * Subclasses supply the name returned by getName. It is stored as given, with no null or
     * duplicate check here.
     */
    protected FrameProcessorPlugin(@NonNull String name) {
        mName = name;
    }

    /**
     * Registers a Frame Processor Plugin by adding it to the runtime manager's plugin list.
     */
    public static void register(@NonNull FrameProcessorPlugin plugin) {
        // Appends to the list the runtime manager exposes. Nothing here checks the name or rejects
        // a plugin passed twice.
        FrameProcessorRuntimeManager.Companion.getPlugins().add(plugin);
    }

    /**
     * Returns the name by which the Plugin is registered.
     */
    @Keep
    @DoNotStrip
    @NonNull
    public String getName() {
        return mName;
    }

    /**
     * Called with a frame and its parameters; the result may be null.
     */
    @Keep
    @DoNotStrip
    @Nullable
    public abstract Object callback(@NonNull ImageProxy imageProxy, @NonNull Object[] params);
}
