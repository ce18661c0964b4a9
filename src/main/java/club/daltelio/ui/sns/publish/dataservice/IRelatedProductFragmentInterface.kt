package club.daltelio.ui.sns.publish.dataservice

/**
 * Pairs a tab title with the service that loads that tab's products.
 */
interface IRelatedProductFragmentInterface {
    fun getTitle2(): String
    fun getService(): BasePublishFragmentService
}
