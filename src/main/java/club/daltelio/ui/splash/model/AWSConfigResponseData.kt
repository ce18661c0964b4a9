/*
 * Top-level response holding the push settings, nested as PushConfig, then Aws, then Android.
 */
package club.daltelio.ui.splash.model

data class AWSConfigResponseData(var pushConfig: PushConfig)
