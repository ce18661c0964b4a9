package club.daltelio.ui.sns.publish.dataservice

/**
 * Pairs a tab title with the service that loads that tab's products.
 */
interface IRelatedProductFragmentInterface {
    val title2: String
    val service: BasePublishFragmentService
}
