/*
 * Holds the options for opening one hybrid web page (target URL, navigation bar style and colours,
 * back handling, window closing, pull-to-refresh and several underscore-prefixed flags) and
 * carries them between components as a Parcelable. The string options are compared through the is…
 * predicates, and the set… helpers write the same literal values those predicates test for.
 * writeToParcel and the Parcel constructor must list the fields in exactly the same order, because
 * a Parcel holds no field names. CREATOR builds instances through that constructor.
 */
package com.yy.android.webapp.container

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import androidx.annotation.Keep

@Keep
class YYHybridLaunchParams() : Parcelable {

    /**
     * Defaults apply only to the no-argument constructor; the Parcel constructor overwrites every
     * field, so values read back from a parcel may be null.
     */
    var url: String? = ""
    var navigationStyle: String? = "default"
    var navigationBarTitleText: String? = null
    var navigationBarBackgroundColor: String? = ""
    var navigationBarTextStyle: String? = "black"
    var backBehavior: String? = "pop"
    var closeCurrentWindow: Boolean = false
    var closeAllWindow: Boolean = false
    var enablePullDownRefresh: Boolean = false
    var interceptBack: Boolean = false
    var _miniAppId: String? = ""
    var _outUrl: Boolean = false
    var _lazyLoad: Boolean = false
    var _forceHideBack: Boolean = false

    /**
     * TextUtils.equals handles null, so a null backBehavior gives false here rather than throwing;
     * the same holds for the other two predicates.
     */
    fun isBackBehaviorBack(): Boolean {
        return TextUtils.equals(backBehavior, "back")
    }

    fun isNavigationBarTextStyleWhite(): Boolean {
        return TextUtils.equals(navigationBarTextStyle, "white")
    }

    fun isNavigationStyleCustom(): Boolean {
        return TextUtils.equals(navigationStyle, "custom")
    }

    fun setBackBehaviorBack() {
        backBehavior = "back"
    }

    fun setNavigationBarTextStyleBlack() {
        navigationBarTextStyle = "black"
    }

    fun setNavigationBarTextStyleWhite() {
        navigationBarTextStyle = "white"
    }

    fun setNavigationStyleCustom() {
        navigationStyle = "custom"
    }

    /**
     * The write order is url, two window flags, four navigation strings, refresh, interceptBack,
     * backBehavior, _miniAppId, then three flags; the Parcel constructor reads in this order, so
     * adding or moving a field means changing both places. Each Boolean takes one byte, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeByte(if (closeCurrentWindow) 1 else 0)
        parcel.writeByte(if (closeAllWindow) 1 else 0)
        parcel.writeString(navigationBarTitleText)
        parcel.writeString(navigationStyle)
        parcel.writeString(navigationBarBackgroundColor)
        parcel.writeString(navigationBarTextStyle)
        parcel.writeByte(if (enablePullDownRefresh) 1.toByte() else 0.toByte())
        parcel.writeByte(if (interceptBack) 1.toByte() else 0.toByte())
        parcel.writeString(backBehavior)
        parcel.writeString(_miniAppId)
        parcel.writeByte(if (_outUrl) 1 else 0)
        parcel.writeByte(if (_lazyLoad) 1 else 0)
        parcel.writeByte(if (_forceHideBack) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so Android finds the static CREATOR field that
     * Parcelable unmarshalling requires.
     */
    companion object CREATOR : Parcelable.Creator<YYHybridLaunchParams> {
        override fun createFromParcel(parcel: Parcel): YYHybridLaunchParams {
            return YYHybridLaunchParams(parcel)
        }

        override fun newArray(size: Int): Array<YYHybridLaunchParams?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        closeCurrentWindow = parcel.readByte() != 0.toByte()
        closeAllWindow = parcel.readByte() != 0.toByte()
        navigationBarTitleText = parcel.readString()
        navigationStyle = parcel.readString()
        navigationBarBackgroundColor = parcel.readString()
        navigationBarTextStyle = parcel.readString()
        enablePullDownRefresh = parcel.readByte() != 0.toByte()
        interceptBack = parcel.readByte() != 0.toByte()
        backBehavior = parcel.readString()
        _miniAppId = parcel.readString()
        _outUrl = parcel.readByte() != 0.toByte()
        _lazyLoad = parcel.readByte() != 0.toByte()
        _forceHideBack = parcel.readByte() != 0.toByte()
    }
}
