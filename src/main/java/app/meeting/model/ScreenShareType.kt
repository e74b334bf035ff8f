/*
 * Distinguishes a screen share from one that comes from a plugin.
 */
package app.meeting.model

enum class ScreenShareType {
  SCREENSHARE,
  PLUGIN,
}
