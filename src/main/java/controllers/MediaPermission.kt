/*
 * Enumerates four media permissions, each paired with a label.
 */
package controllers

enum class MediaPermission(private val label: String) {
  CAMERA("Camera"),
  MICROPHONE("Mic"),
  STORAGE("Storage"),
  BLUETOOTH("Bluetooth")
}
