/*
 * Parcelable wrapper whose language settings are mapped to the openingPageLanguage key.
 */
package club.daltelio.ui.splash.model

import android.annotation.SuppressLint
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes the parcel code, so the ParcelCreator lint check is silenced.
 */
@SuppressLint("ParcelCreator")
@Parcelize
open class Language(@SerializedName("openingPageLanguage")val language: LanguageConfig):Parcelable, NoProguard
