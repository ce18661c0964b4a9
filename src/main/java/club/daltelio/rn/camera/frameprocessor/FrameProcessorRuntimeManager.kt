/*
 * Keeps one process-wide list of frame processor plugins in a companion object, shared by every
 * instance.
 */
package club.daltelio.rn.camera.frameprocessor

/**
 * Holds the frame processor plugins registered through FrameProcessorPlugin.register.
 */
class FrameProcessorRuntimeManager {
    companion object {
        val plugins = ArrayList<FrameProcessorPlugin>()
    }
}
