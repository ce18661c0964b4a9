/*
 * One selectable language: its display text and locale string, open for subclassing.
 */
package club.daltelio.ui.splash.model

import android.annotation.SuppressLint
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class LanguageItem(val display: String,
                   val locale: String): Parcelable, NoProguard
