/*
 * Pairs an integer exist and a vid with an AwsPreSignUploadInfo.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class PreSignResponse(
        var exist: Int,
        var vid: String,
        var preSignUploadInfo: AwsPreSignUploadInfo
) : NoProguard
