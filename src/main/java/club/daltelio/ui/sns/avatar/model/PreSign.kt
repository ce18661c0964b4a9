/*
 * Server reply giving the URL to upload to and the file's stored path.
 */
package club.daltelio.ui.sns.avatar.model

data class PreSign(
    val uploadUrl: String,
    val remotePath: String,
    val httpMethod: String = "PUT",
)
