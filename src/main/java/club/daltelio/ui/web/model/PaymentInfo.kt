/*
 * Mutable data class pairing an optional url with an order_name, both defaulting to null.
 */
package club.daltelio.ui.web.model

data class PaymentInfo(
    var url: String? = null,
    var order_name: String? = null
)
