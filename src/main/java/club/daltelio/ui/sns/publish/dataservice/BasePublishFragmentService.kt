/*
 * Base for services that load one tab's related products into a view.
 */
package club.daltelio.ui.sns.publish.dataservice

abstract class BasePublishFragmentService {
    abstract fun loadProducts()

    companion object
}
