/*
 * Parcelable language setup: main and secondary locales, a module switch and the selectable items.
 */
package club.daltelio.ui.splash.model

import android.annotation.SuppressLint
import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class LanguageConfig(val mainLanguage: String,
                     val secondaryLanguage: String,
                     val showLanguageModule: Boolean = true,
                     val languageList: List<LanguageItem>): Parcelable, NoProguard
