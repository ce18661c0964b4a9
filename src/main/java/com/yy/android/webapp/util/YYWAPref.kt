package com.yy.android.webapp.util

/**
 * Empty companion object, so members can be added as companion extensions.
 */
class YYWAPref {
    companion object
}
