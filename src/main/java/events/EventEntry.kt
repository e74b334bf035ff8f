package events

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.SealedClassSerializer

/**
 * Each subtype also needs an entry in EventEntrySerializerProvider and a branch in
 * EventHandler.dispatchEntry.
 */
@Serializable
sealed class EventEntry {
  // Builds the polymorphic serializer that covers every EventEntry subtype.
  @OptIn(InternalSerializationApi::class)
  object EventEntrySerializerProvider : () -> KSerializer<EventEntry> {
    /**
     * The class array and the serializer array are matched by index, so the Nth class is encoded
     * with the Nth serializer. A new subtype must go into both arrays at the same position. Serial
     * names must be unique, or the constructor throws. The trailing empty array means no
     * class-level annotations.
     */
    override fun invoke(): KSerializer<EventEntry> = SealedClassSerializer(
        "io.evbenor.callstats.events.EventEntry",
        EventEntry::class,
        arrayOf(
            AudioOffEntry::class,
            AudioOnEntry::class,
            AudioPlaybackFailureEntry::class,
            AudioTrackFailureEntry::class,
            CallJoinBeginEntry::class,
            DisconnectEntry::class,
            DominantSpeakerEntry::class,
            LegacySwitchEntry::class,
            MediaPermissionEntry::class,
            NetworkQualityTestBeginEntry::class,
            NetworkQualityTestEndEntry::class,
            ParticipantRoleToggleEntry::class,
            PingStatsEntry::class,
            PreCallTestBeginEntry::class,
            PreCallTestCompleteEntry::class,
            ReconnectAttemptEntry::class,
            ScreenShareRequestedEntry::class,
            ScreenShareStartedEntry::class,
            ScreenShareStoppedEntry::class,
            TransportConnectedEntry::class,
            VideoOffEntry::class,
            VideoOnEntry::class,
            VideoPlaybackFailureEntry::class,
            VideoTrackFailureEntry::class,
            WebSocketConnectedEntry::class
        ),
        arrayOf(
            AudioOffEntry.serializer(),
            AudioOnEntry.serializer(),
            AudioPlaybackFailureEntry.serializer(),
            AudioTrackFailureEntry.serializer(),
            CallJoinBeginEntry.serializer(),
            DisconnectEntry.serializer(),
            DominantSpeakerEntry.serializer(),
            LegacySwitchEntry.serializer(),
            MediaPermissionEntry.serializer(),
            NetworkQualityTestBeginEntry.serializer(),
            NetworkQualityTestEndEntry.serializer(),
            ParticipantRoleToggleEntry.serializer(),
            PingStatsEntry.serializer(),
            PreCallTestBeginEntry.serializer(),
            PreCallTestCompleteEntry.serializer(),
            ReconnectAttemptEntry.serializer(),
            ScreenShareRequestedEntry.serializer(),
            ScreenShareStartedEntry.serializer(),
            ScreenShareStoppedEntry.serializer(),
            TransportConnectedEntry.serializer(),
            VideoOffEntry.serializer(),
            VideoOnEntry.serializer(),
            VideoPlaybackFailureEntry.serializer(),
            VideoTrackFailureEntry.serializer(),
            WebSocketConnectedEntry.serializer()
        ),
        emptyArray()
    )
  }
}
