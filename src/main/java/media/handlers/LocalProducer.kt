/*
 * Result of receive: a local id, track, optional track state and stream.
 */
package media.handlers

import webrtc.MediaStream
import webrtc.MediaTrackBase
import webrtc.MediaTrackState

internal class LocalProducer(
    val localId: String,
    val track: MediaTrackBase,
    val trackInfo: MediaTrackState?,
    val stream: MediaStream,
)
