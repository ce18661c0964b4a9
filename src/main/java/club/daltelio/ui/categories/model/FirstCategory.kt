/*
 * A parcelable top-level category; its default values allow construction without arguments.
 */
package club.daltelio.ui.categories.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
open class FirstCategory(var id: Long = 0, var name: String = "") : Parcelable
