/*
 * Builds a detached snapshot of a joined participant: copyOf reads the source's public values once
 * and passes them to the constructor, and the overridden properties then return those stored
 * values rather than anything the parent computes. Controllers and permissions are passed straight
 * through, so the snapshot shares them with its source.
 */
package app.meeting.model

import controllers.ParticipantController
import dyte.core.feat.ParticipantFlags
import host.HostController
import app.models.SelfPermissions

open class ParticipantCopy internal constructor(
    override val id: String,
    override val userId: String,
    name: String,
    private val avatarUrl: String?,
    private val hidden: Boolean,
    private val customParticipantId2: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    participantController: ParticipantController,
    private val _hostController: HostController,
    private val _selfPermissions: SelfPermissions
) : JoinedParticipant(id, userId, name, avatarUrl, hidden, customParticipantId2, flags, presetName, participantController, _hostController, _selfPermissions) {

    override val clientSpecificId: String?
        get() = customParticipantId2
    override val displayName: String
        get() = name
    override val picture: String?
        get() = avatarUrl

    /**
     * Returns the constructor's hidden argument; copyOf fills that slot from the source's isHost,
     * so a copy reports the host status the source had when it was copied.
     */
    override val isHost: Boolean
        get() = hidden

    companion object {

        /**
         * Values are read at call time, so later changes on the source do not reach the copy's
         * overridden properties.
         */
        fun copyOf(participant: JoinedParticipant): ParticipantCopy {
            val copy = ParticipantCopy(
                participant.id,
                participant.userId,
                participant.displayName,
                participant.picture,
                participant.isHost,
                participant.clientSpecificId,
                participant.flags,
                participant.presetName,
                participant.participantController,
                participant.hostController,
                participant.selfPermissions
            )

            // screenTrack is not a constructor parameter, so it is set after construction;
            // copy and source then refer to the same track.
            copy.screenTrack = participant.screenShareTrack
            return copy
        }
    }

}
