// Stand-in for the Emarsys SDK (not served): a product line of a cart or purchase.
package com.emarsys.predict.api.model

interface CartItem {
    val itemId: String
    val price: Double
    val quantity: Double
}
