package club.daltelio.ui.sns.publish.dataservice

/**
 * Pairs a tab's empty-list prompt with the service that loads that tab's products.
 */
interface IRelatedProductFragmentInterface {
    fun getEmptyPrompt(): String
    fun getService(): BasePublishFragmentService
}
