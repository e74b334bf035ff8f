/*
 * Lifecycle stages of initialisation: not begun, started, completed or failed.
 */
package app.meeting.model

enum class InitState {
  NotInitialised, InitStarted, InitCompleted, InitFailed
}
