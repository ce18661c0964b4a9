/*
 * A carrier class whose only content is a fixed page value of 0.
 */
package club.daltelio.ui.sns.publish.events

class PublishRelatedProductFragmentEvent {
    val page = 0
}
