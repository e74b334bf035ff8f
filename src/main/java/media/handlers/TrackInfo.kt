/*
 * Local id and the new track handed to replaceTrack.
 */
package media.handlers

import webrtc.MediaTrackBase

internal class TrackInfo(
    val localId: String,
    val track: MediaTrackBase,
)
