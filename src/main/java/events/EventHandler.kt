/*
 * Records call events. Each incoming entry is stamped, appended to an EventBuffer, routed by its
 * class to the matching CallStatsObserver callback and logged. When the entry's kind ranks as a
 * major event in EventCategories.levels, the buffered chunk, including that entry, is taken and
 * sent to the Authenticator in a coroutine on GlobalScope. callEvent can therefore return before
 * the send finishes.
 */
package events

import callstats3.CallStatsHolder
import callstats3.CallStatsLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import observer.CallStatsObserver
import authentication.Authenticator
import time.Timestamp

internal class EventHandler(
    private val dataSink: Authenticator,
    private val observer: CallStatsObserver,
    provider: CallStatsHolder
) {
    private val buffer = EventBuffer()
    /**
     * The provider is read only here, to take its logger.
     */
    private val logger: CallStatsLogger = provider.logger

    /**
     * Chooses the callback by subclass, not by audioType. Smart casting passes the narrowed
     * payload type where a subclass declares one, such as MediaPermissionData or
     * DominantSpeakerData.
     */
    private fun dispatchEntry(entry: EventEntry) {
        when (entry) {
            is EventEntry.AudioOffEntry -> observer.onAudioOff(entry.metaData)
            is EventEntry.AudioOnEntry -> observer.onAudioOn(entry.metaData)
            is EventEntry.AudioPlaybackFailureEntry -> observer.onAudioPlaybackFailure(entry.metaData)
            is EventEntry.AudioTrackFailureEntry -> observer.onAudioTrackFailure(entry.metaData)
            is EventEntry.CallJoinBeginEntry -> observer.onCallJoinBegin(entry.metaData)
            is EventEntry.DisconnectEntry -> observer.onDisconnect(entry.metaData)
            is EventEntry.DominantSpeakerEntry -> observer.onDominantSpeaker(entry.metaData)
            is EventEntry.LegacySwitchEntry -> observer.onLegacySwitch(entry.metaData)
            is EventEntry.MediaPermissionEntry -> observer.onMediaPermission(entry.metaData)
            is EventEntry.NetworkQualityTestBeginEntry -> observer.onNetworkQualityTestBegin(entry.metaData)
            is EventEntry.NetworkQualityTestEndEntry -> observer.onNetworkQualityTestEnd(entry.metaData)
            is EventEntry.ParticipantRoleToggleEntry -> observer.onParticipantRoleToggle(entry.metaData)
            is EventEntry.PingStatsEntry -> observer.onPingStats(entry.metaData)
            is EventEntry.PreCallTestBeginEntry -> observer.onPreCallTestBegin(entry.metaData)
            is EventEntry.PreCallTestCompleteEntry -> observer.onPreCallTestComplete(entry.metaData)
            is EventEntry.ReconnectAttemptEntry -> observer.onReconnectAttempt(entry.metaData)
            is EventEntry.ScreenShareRequestedEntry -> observer.onScreenShareRequested(entry.metaData)
            is EventEntry.ScreenShareStartedEntry -> observer.onScreenShareStarted(entry.metaData)
            is EventEntry.ScreenShareStoppedEntry -> observer.onScreenShareStopped(entry.metaData)
            is EventEntry.TransportConnectedEntry -> observer.onTransportConnected(entry.metaData)
            is EventEntry.VideoOffEntry -> observer.onVideoOff(entry.metaData)
            is EventEntry.VideoOnEntry -> observer.onVideoOn(entry.metaData)
            is EventEntry.VideoPlaybackFailureEntry -> observer.onVideoPlaybackFailure(entry.metaData)
            is EventEntry.VideoTrackFailureEntry -> observer.onVideoTrackFailure(entry.metaData)
            is EventEntry.WebSocketConnectedEntry -> observer.onWebSocketConnected(entry.metaData)
        }
    }

    fun callEvent(entry: EventEntry, timestamp: Timestamp) {
        // Overwrites whatever timestamp the entry was built with, before it is buffered or shown
        // to the observer.
        entry.timestamp = timestamp
        buffer.addEntry(entry)
        dispatchEntry(entry)
        logger.logStats("Received event entry: ${entry.audioType} with metadata: ${entry.metaData}")

        // A kind missing from levels or ranked lower leaves the entry buffered until a later major
        // event.
        val priority = EventCategories.levels[entry.audioType]
        // Major events flush the buffered entries to the data sink
        if (priority == EventPriority.MAJOR_EVENT) {
            // Example: minor A, minor B, then major C produce the batch [A, B, C], and the next
            // entry starts a fresh chunk.
            val batch = buffer.takeBatch()
            GlobalScope.launch {
                try {
                    dataSink.sendBatch(batch)
                } catch (e: Exception) {
                    // A failed send is only logged; the taken batch is not put back into the
                    // buffer.
                    logger.logError("Failed to send chunk, error -> ${e.message}")
                }
            }
        }
    }
}
