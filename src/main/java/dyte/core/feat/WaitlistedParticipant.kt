/*
 * Represents a participant waiting for admission. It passes the same identity fields and
 * participant controller to the meeting-participant base and adds accept and reject actions. Both
 * actions launch a coroutine on the given scope and hand this instance to the waitlist controller,
 * then return immediately.
 */
package dyte.core.feat

import controllers.ParticipantController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import waitlist.WaitlistController

class WaitlistedParticipant internal constructor(
  public override val id: String,
  public override val userId: String,
  name: String,
  public override val picture: String?,
  public override val isHost: Boolean,
  public override val clientSpecificId: String?,
  public override val flags: ParticipantFlags,
  override val presetName: String,
  participantController: ParticipantController,
  private val waitlistController: WaitlistController,
  override val scope: CoroutineScope
) :
  DyteMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    clientSpecificId,
    flags,
    presetName,
    participantController
  ) {

  /**
   * Redeclares the base name with a setter only this class can use, starting from the constructor
   * argument.
   */
  public override var name: String = name
    private set

  /**
   * The call returns once the coroutine is launched, so controller failures occur inside it and
   * are not thrown here.
   */
  @Throws(Exception::class)
  public fun rejectWaitListedRequest() {
    scope.launch { waitlistController.rejectRequest(this@WaitlistedParticipant) }
  }

  @Throws(Exception::class)
  public fun acceptWaitListedRequest() {
    scope.launch { waitlistController.acceptRequest(this@WaitlistedParticipant) }
  }
}
