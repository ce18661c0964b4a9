/*
 * Holds AWS credentials, bucket and region that Gson parses from a JSON object.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard
import com.google.gson.annotations.SerializedName

data class TokenInfo(
    @SerializedName("aws_access_key_id")
    var accessKeyId: String,
    @SerializedName("aws_secret_access_key")
    var secretAccessKey: String,
    @SerializedName("aws_session_token")
    var sessionToken: String,
    @SerializedName("aws_bucket")
    var bucket: String,
    @SerializedName("region")
    var region: String
) : NoProguard
