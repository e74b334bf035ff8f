/*
 * Two-level event priority; MAJOR_EVENT is declared first, so it sorts before MINOR_EVENT.
 */
package events

enum class EventPriority {
    MAJOR_EVENT,
    MINOR_EVENT
}
