/*
 * Whether a permission is granted, refused, or may still be requested.
 */
package app.meeting.model

enum class PermissionState {
  ALLOWED,
  NOT_ALLOWED,
  CAN_REQUEST,
}
