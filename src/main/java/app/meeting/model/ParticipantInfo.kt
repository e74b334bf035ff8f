/*
 * Holds a participant's identity and display details; without equals, instances compare by
 * reference.
 */
package app.meeting.model

class ParticipantInfo(
  val userId: String,
  val name: String?,
  val picture: String?,
  val customParticipantId: String
) {
  override fun toString(): String {
    return "DyteParticipant(userId=$userId, name=$name, " +
            "picture=$picture, customParticipantId=$customParticipantId)"
  }
}
