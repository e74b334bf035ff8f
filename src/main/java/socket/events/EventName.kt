/*
 * Maps each outgoing socket event to the URL string that identifies it.
 */
package socket.events

enum class EventName(val url: String) {
    SEND_MESSAGE("event://send-message")
}
