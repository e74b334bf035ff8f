package stage

import app.meeting.model.SelfParticipant
import base.EventEmitter
import base.RoomListener
import kotlinx.coroutines.CoroutineScope
import meeting.listener.StageListener

/**
 * Base of the room-node and socket-service stage controllers. It hears the internal room events
 * (the join-room snapshot among them) and reports stage changes to StageListener.
 */
abstract class StageController(
    selfParticipant: SelfParticipant,
    protected val scope: CoroutineScope,
) : EventEmitter<StageListener>(), RoomListener {

    /** Registers the socket listeners; called once, after the controller is built. */
    abstract fun start()

    abstract suspend fun requestAccess()

    abstract suspend fun cancelRequestAccess()

    abstract suspend fun grantAccess(peerId: String)

    abstract suspend fun grantAccessAll()

    abstract suspend fun denyAccess(peerId: String)

    abstract suspend fun denyAccessAll()

    abstract suspend fun join()

    abstract suspend fun leave()

    abstract suspend fun kick(peerId: String)
}
