/*
 * Middle link of the push settings chain, wrapping only the Android values.
 */
package club.daltelio.ui.splash.model

data class Aws(var android:Android)
