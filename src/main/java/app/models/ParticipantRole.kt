/*
 * Three fixed participant roles, compared by identity and ordered as declared.
 */
package app.models

enum class ParticipantRole {
    NONE,
    RECORDER,
    LIVESTREAMER,
}
