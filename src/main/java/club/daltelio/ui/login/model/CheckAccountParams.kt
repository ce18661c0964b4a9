/*
 * Account-check parameters; email and phone fields stay null unless given.
 */
package club.daltelio.ui.login.model

data class CheckAccountParams(
    val accountType: Int,
    val bizType: Int,
    val emailAddr: String? = null,
    val phoneCode: String? = null,
    val phoneNum: String? = null
)
