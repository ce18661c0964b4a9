/*
 * Two process-wide top-level variables with no locking; they change only when some code assigns
 * them.
 */
package club.daltelio.baselibrary

import android.content.Intent

/**
 * A login screen waiting to be opened over the home tab, and whether it was already started once.
 */
var pendingLoginIntent: Intent? = null
var pendingIntentStarted: Boolean = false
