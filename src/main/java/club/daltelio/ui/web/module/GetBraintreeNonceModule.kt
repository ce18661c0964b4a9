/*
 * A bridge module that keeps every BaseModule default, so a call does nothing.
 */
package club.daltelio.ui.web.module

class GetBraintreeNonceModule : BaseModule<String>
