/*
 * Mutable holder of optional content, item and value strings, where amount defaults to 0.0 and
 * currency to USD.
 */
package club.daltelio.ui.web.model

class AnalyticsData(
    var content_id: String? = null,
    var content_type: String? = null,
    var amount: Double = 0.0,

    var item_id: String? = null,

    var value: String? = null,

    var currency: String = "USD"
)
