/*
 * Holds a recording's identifier as an immutable value with generated equality.
 */
package app.models

data class RecordingInfo(
    val id: String
)
