/*
 * Holds a user's profile and auth tokens, read by Gson from the JSON keys given in
 * @SerializedName, and passed between Android components through Parcelize or Java serialization.
 * Most fields default to null. headIcon, loginEmail, phoneAreaCode and loginPhone have no default,
 * so they must be passed explicitly. loginType is the only var, so it can be set after parsing.
 */
package club.daltelio.ui.login.model

import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.login.LoginType
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
class LoginData(
    @SerializedName("headIcon")
    val headIcon: String?,

    @SerializedName("showAccount")
    val showAccount: String? = null,

    @SerializedName("sex")
    val sex: String? = null,

    @SerializedName("bindPhoneAt")
    val bindPhoneAt: String? = null,

    @SerializedName("createAt")
    val createAt: String? = null,

    @SerializedName("loginEmail")
    val loginEmail: String?,

    @SerializedName("facebookUid")
    val facebookUid: String? = null,

    @SerializedName("googleUid")
    val googleUid: String? = null,

    @SerializedName("phoneAreaCode")
    val phoneAreaCode: String?,

    @SerializedName("uid")
    val uid: String? = null,

    @SerializedName("nickname")
    val nickname: String? = null,

    @SerializedName("loginPhone")
    val loginPhone: String?,

    @SerializedName("guest")
    val guest: Boolean? = null,

    @SerializedName("displayNickName")
    val displayNickName: String? = null,

    @SerializedName("authorization")
    val authorization: String? = null,

    @SerializedName("tmp_authorization")
    val tempAuthorization: String? = null,

    var loginType: LoginType? = null
) : Serializable, NoProguard, Parcelable {
    // Login phone with the area code prefix stripped; null when either part is missing.
    val phoneNum: String?
        get() {
            // The early return lets loginPhone be smart-cast to non-null inside the let below.
            loginPhone ?: return null
            // Example: loginPhone "8612345" with phoneAreaCode "86" gives "12345". A phone that
            // doesn't start with the code is returned unchanged.
            return phoneAreaCode?.let { loginPhone.removePrefix(phoneAreaCode) }
        }
}
