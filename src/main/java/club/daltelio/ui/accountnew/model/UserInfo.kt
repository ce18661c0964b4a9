/*
 * Holds a user's profile parsed from JSON with Gson; every field is nullable and defaults to null
 * when its key is absent. loginType has no SerializedName, so Gson maps it under its own property
 * name. Parcelize generates the Parcel code for all constructor properties, including the mutable
 * loginType.
 */
package club.daltelio.ui.accountnew.model

import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.login.LoginType
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
class UserInfo(
        @SerializedName("user_name") val userName: String? = null,
        @SerializedName("user_email") val userEmail: String? = null,
        @SerializedName("avatar_url") val avatar: String? = null,
        @SerializedName("user_phone") val userPhone: String? = null,
        @SerializedName("gender") val gender: String? = null,
        @SerializedName("facebook_uid") val facebookUid: String? = null,
        @SerializedName("google_uid") val googleUid: String? = null,
        @SerializedName("phoneCode") val callingCode: String? = null,
        @SerializedName("uid") val uid: Long? = null,
        @SerializedName("show_account") val showAccount: String? = null,
        var loginType: LoginType? = null
) : Serializable, NoProguard, Parcelable
