/*
 * Wraps a nullable list of ApiBanner as a plain class, so it has no generated equals or copy.
 */
package club.daltelio.ui.sns.index.model

class BannerResponseDada(
    var bannerList: List<ApiBanner>?
)
