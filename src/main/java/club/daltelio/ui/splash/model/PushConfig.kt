/*
 * Links the AWS settings into the push settings chain, between the response root and Android.
 */
package club.daltelio.ui.splash.model

data class PushConfig(var aws:Aws)
