/*
 * Two mutable top-level globals: a nullable Intent and a flag.
 */
package club.daltelio.baselibrary

import android.content.Intent

var intent: Intent? = null
var enabled = false
