/*
 * Pairs a callback with an event name, and postEvent calls it when the name matches exactly.
 */
package club.daltelio.events

data class EventBusObserver(var observer: (data: Any?) -> Unit, var eventName: String)
