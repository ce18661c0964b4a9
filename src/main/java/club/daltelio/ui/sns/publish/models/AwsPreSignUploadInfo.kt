/*
 * Holds an upload URL with its remote path and HTTP method.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class AwsPreSignUploadInfo(
        var uploadUrl: String,
        var remotePath: String,
        var httpMethod: String,
) : NoProguard
