/*
 * Holds one banner: an image and a jump address, both nullable.
 */
package club.daltelio.ui.sns.index.model

data class ApiBanner(
    var bannerImg: String? = null,
    var jumpAddress: String? = null
)
