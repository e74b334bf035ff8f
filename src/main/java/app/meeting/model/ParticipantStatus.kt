package app.meeting.model

/** The local participant's place in the waiting room. */
enum class ParticipantStatus {
    WAITING,
    ACCEPTED,
    REJECTED,
    NONE
}
