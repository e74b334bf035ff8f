/*
 * Kinds of media source: camera, microphone, screen share video and audio.
 */
package app.room2

enum class MediaSourceType {
    CAM,
    MIC,
    SCREENSHARE_VIDEO,
    SCREENSHARE_AUDIO
}
