/*
 * Describes one image file by path, name, time, MIME type, byte size and pixel size, and can be
 * passed in a Parcel.
 */
package club.daltelio.ui.album.model

import android.os.Parcelable

import club.daltelio.baselibrary.model.NoProguard

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel code from these constructor properties; selectIndex starts at -1.
 */
@Parcelize
class PhotoInfo(
    var path: String? = null,
    var name: String? = null,
    var time: Long? = 0,
    var mimeType: String? = null,
    var size: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var selectIndex: Int = -1
) : NoProguard, Parcelable
