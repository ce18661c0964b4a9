/*
 * Callback ONEID invokes with the new id when a refresh returns a different non-empty value.
 */
package com.yy.android.yytracker.business

interface OneIdChangeListener {
    fun onChange(oneId: String)
}
