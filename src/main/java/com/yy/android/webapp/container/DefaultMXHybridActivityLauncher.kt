package com.yy.android.webapp.container

/**
 * The launcher used when the app sets none: opens pages in YYDefaultWebAppActivity.
 */
class DefaultMXHybridActivityLauncher : MXHybridActivityLauncher()
