/*
 * Process-wide holder of the network configuration, created once through a synchronized lazy.
 */
package com.yy.android.lib.net

class YYNet private constructor() {

    private var config: YYNetConfig? = null

    companion object {
        private val instanceLazy: Lazy<YYNet> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy YYNet()
        }

        val instance: YYNet
            get() {
                return instanceLazy.value
            }
    }

    fun setConfig(config: YYNetConfig?) {
        this.config = config
    }

    /**
     * With no config set, a default YYNetConfig is created and kept; after setConfig(null), the
     * next call creates a new one.
     */
    public fun getConfig(): YYNetConfig {
        if (config == null) {
            config = YYNetConfig()
        }
        return config!!
    }
}
