/*
 * Media kind of a track; MediaTrackBase.kind maps "audio" and "video" to these values.
 */
package webrtc

enum class TrackKind {
    Audio,
    Video,
}
