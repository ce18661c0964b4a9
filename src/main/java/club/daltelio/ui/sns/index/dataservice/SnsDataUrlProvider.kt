/*
 * Declares an empty class whose only member is an empty companion object.
 */
package club.daltelio.ui.sns.index.dataservice

class SnsDataUrlProvider {
    companion object
}
