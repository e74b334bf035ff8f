/*
 * Forwards each track event to onTrackFor together with the held transport.
 */
package app.hive

import webrtc.TrackEvent

internal class OnTrackReference(private val receiver: HiveTransport) {
    suspend operator fun invoke(trackEvent: TrackEvent) {
        onTrackFor(receiver, trackEvent)
    }
}
