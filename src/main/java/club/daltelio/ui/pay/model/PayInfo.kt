package club.daltelio.ui.pay.model

/**
 * Answer of payment/confirm: code 0 closes the pay page, 1 loads url in it, 2 opens url in a web page.
 */
data class PayInfo(var code: Int = 0, var url: String = "")
