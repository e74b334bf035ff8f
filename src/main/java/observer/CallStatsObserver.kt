package observer

import callstats.CallStatsInfo
import events.EventData

/**
 * Told of every call stats event as it is recorded (EventHandler), of errors CallStats catches,
 * of stream freezes CallStatsMeasurements detects ("pause" / "resume"), and of the peer's IP
 * details. Every member does nothing unless overridden.
 */
interface CallStatsObserver {
    fun setIpDetails(ipDetails: CallStatsInfo) {}
    fun onError(e: Exception) {}
    fun onAudioFreezeStateChanged(state: String, consumerId: String) {}
    fun onVideoFreezeStateChanged(state: String, consumerId: String) {}

    fun onAudioOff(data: EventData) {}
    fun onAudioOn(data: EventData) {}
    fun onAudioPlaybackFailure(data: EventData) {}
    fun onAudioTrackFailure(data: EventData) {}
    fun onCallJoinBegin(data: EventData) {}
    fun onDisconnect(data: EventData) {}
    fun onDominantSpeaker(data: EventData) {}
    fun onLegacySwitch(data: EventData) {}
    fun onMediaPermission(data: EventData) {}
    fun onNetworkQualityTestBegin(data: EventData) {}
    fun onNetworkQualityTestEnd(data: EventData) {}
    fun onParticipantRoleToggle(data: EventData) {}
    fun onPingStats(data: EventData) {}
    fun onPreCallTestBegin(data: EventData) {}
    fun onPreCallTestComplete(data: EventData) {}
    fun onReconnectAttempt(data: EventData) {}
    fun onScreenShareRequested(data: EventData) {}
    fun onScreenShareStarted(data: EventData) {}
    fun onScreenShareStopped(data: EventData) {}
    fun onTransportConnected(data: EventData) {}
    fun onVideoOff(data: EventData) {}
    fun onVideoOn(data: EventData) {}
    fun onVideoPlaybackFailure(data: EventData) {}
    fun onVideoTrackFailure(data: EventData) {}
    fun onWebSocketConnected(data: EventData) {}
}
