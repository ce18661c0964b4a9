/*
 * Carries the banner request type, which defaults to 1 when omitted.
 */
package club.daltelio.ui.sns.index.model

class GetBannersRequestParams(
    val type: Int = 1
)
