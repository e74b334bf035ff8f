/*
 * Sends host moderation requests (kick, mute, pin) through the socket service and turns each
 * acknowledged reply into a Unit result tagged with an action-specific error. Every method awaits
 * sendWithAck. The two kick methods also apply the removal locally through roomSocketHandler, but
 * only after the reply succeeds. Only kickAll checks the caller's HostPermissions before sending.
 * The kick methods catch exceptions and wrap their message, while the mute and pin methods let
 * exceptions reach the caller.
 */
package host

import app.signal.events.RequestMethod
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import app.models.HostPermissions
import dyte.observability.DyteLogger
import app.room.RoomSocketHandler
import socket2.SocketService
import app.util2.DyteError
import app.util2.PeerControlError
import app.util2.Result
import app.util2.onFailure

internal class HostRoomNodeController(
  private val selfHostPermissions: HostPermissions,
  private val socketController: SocketService,
  private val roomSocketHandler: RoomSocketHandler,
) : HostController {

  // Replaces any failure with customError and drops the success value.
  private fun Result<String, DyteError>.mapKickResult(
      customError: DyteError
  ): Result<Unit, DyteError> {
    // The reply payload is never inspected, so any acknowledged string, even an empty one, counts
    // as success.
    return when (this) {
      is Result.Failure -> Result.Failure(customError)
      is Result.Success -> Result.Success(Unit)
    }
  }

  override suspend fun kickAll(): Result<Unit, DyteError> {
    DyteLogger.debug("DyteParticipants::kickAll")

    // Checked before any network call, so a host without the permission gets a Kick_All failure
    // and nothing is sent.
    if (!selfHostPermissions.canKickParticipant) {
      DyteLogger.warn("HostController::kickAll::self not permitted")
      return Result.Failure(
          DyteError(
              PeerControlError.Kick_All,
              "Unauthorized: User does not have permission to kick peers."))
    }

    try {
      val joinFromSocketService =
          socketController.sendWithAck(
              method = RequestMethod.KICK_ALL,
              data = null,
          )

      // onFailure is inline, so this return exits kickAll itself, and roomSocketHandler.kickAll
      // below runs only after an acknowledged success.
      joinFromSocketService
          .mapKickResult(DyteError(PeerControlError.Kick_All))
          .onFailure {
            return Result.Failure(it)
          }

      roomSocketHandler.kickAll()
    } catch (e: Exception) {
      // Exceptions from sending or from the local kick both end here as a Kick_All failure whose
      // message carries e.message.
      DyteLogger.errorException("DyteParticipant::kickAll::failed", e)
      return Result.Failure(
          DyteError(PeerControlError.Kick_All, "DyteParticipants::kick_all_failed:${e.message}"))
    }

    return Result.Success(Unit)
  }

  override suspend fun kickPeer(peerId: String): Result<Unit, DyteError> {
    DyteLogger.debug("DyteParticipant::kickPeer::$peerId")

    // No permission check runs here, unlike in kickAll; the outcome depends only on the reply and
    // on the local kick.
    try {
      val joinFromSocketService =
          socketController.sendWithAck(
              method = RequestMethod.KICK_PEER,
              data = buildJsonObject { put("id", peerId) })

      joinFromSocketService
          .mapKickResult(DyteError(PeerControlError.Kick_Peer))
          .onFailure {
            return Result.Failure(it)
          }

      // Removes the peer locally by the same id sent in the request; reached only when the reply
      // succeeded.
      roomSocketHandler.kickPeer(peerId)
    } catch (e: Exception) {
      DyteLogger.errorException("DyteParticipant::kickPeer::failed", e)
      return Result.Failure(
          DyteError(PeerControlError.Kick_Peer, "DyteParticipant::kick_peer_failed::${e.message}"))
    }

    return Result.Success(Unit)
  }

  // API To prevent other participants from streaming their audio
  override suspend fun muteAllAudio(allowUnMute: Boolean?): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::muteAllAudio::")
    val data = HashMap<String, JsonElement>()
    // A null allowUnMute is sent as JSON null rather than left out, so the key is always present
    // in the request.
    data["allowUnMute"] = JsonPrimitive(allowUnMute)
    // With no try/catch here, an exception from sendWithAck reaches the caller instead of becoming
    // a Mute_All_Audio failure.
    return socketController
        .sendWithAck(
            method = RequestMethod.MUTE_ALL_AUDIO,
            data = JsonObject(data))
        .mapKickResult(DyteError(PeerControlError.Mute_All_Audio))
  }

  override suspend fun muteAllVideo(): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::muteAllVideo::")
    return socketController
        .sendWithAck(
            method = RequestMethod.MUTE_ALL_VIDEO,
            data = null,
        )
        .mapKickResult(DyteError(PeerControlError.Mute_All_Video))
  }

  // API To prevent other participants from streaming their video
  override suspend fun muteVideo(peerId: String): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::muteVideo::$peerId")
    val data = HashMap<String, JsonElement>()
    // The peer id travels under the key "id" in mute and pin requests, the same key the kick
    // request uses.
    data["id"] = JsonPrimitive(peerId)
    return socketController
        .sendWithAck(
            method = RequestMethod.MUTE_PEER_VIDEO,
            data = JsonObject(data))
        .mapKickResult(DyteError(PeerControlError.Mute_Video))
  }

  // API To prevent other participants from streaming their audio
  override suspend fun muteAudio(peerId: String): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::muteAudio::$peerId")
    val data = HashMap<String, JsonElement>()
    data["id"] = JsonPrimitive(peerId)
    return socketController
        .sendWithAck(
            method = RequestMethod.MUTE_PEER_AUDIO,
            data = JsonObject(data))
        .mapKickResult(DyteError(PeerControlError.Mute_Audio))
  }

  override suspend fun pinPeer(peerId: String): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::pinPeer::$peerId")
    val data = HashMap<String, JsonElement>()
    data["id"] = JsonPrimitive(peerId)
    // Pinning and unpinning share PIN_PARTICIPANT; only the id value and the error code differ.
    return socketController
        .sendWithAck(
            method = RequestMethod.PIN_PARTICIPANT,
            data = JsonObject(data))
        .mapKickResult(DyteError(PeerControlError.Pin_Peer))
  }

  // Unpinning sends a pin request with a null id.
  override suspend fun unpinPeer(): Result<Unit, DyteError> {
    DyteLogger.debug("DyteHost::unpinPeer::")
    val data = HashMap<String, JsonElement>()
    // The cast selects the String? overload of JsonPrimitive, because a bare null would be
    // ambiguous between its nullable overloads; the value sent is JSON null.
    data["id"] = JsonPrimitive(null as String?)
    return socketController
        .sendWithAck(
            method = RequestMethod.PIN_PARTICIPANT,
            data = JsonObject(data))
        .mapKickResult(DyteError(PeerControlError.Unpin_Peer))
  }
}
