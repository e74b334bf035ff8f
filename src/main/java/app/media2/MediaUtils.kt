/*
 * Declares the media device operations: the current audio source, a video device list with a
 * next-device accessor, reset to refill the lists, and release.
 */
package app.media2

import app.meeting.model.AudioDevice
import app.meeting.model.VideoDevice
import app.room2.ContainerListener

internal interface MediaUtils: ContainerListener {
    val currentMediaSource: AudioDevice?
    fun setCurrentMediaSource(audioDevice: AudioDevice)
    fun addMedia(videoDevice: VideoDevice)
    val nextMedia: VideoDevice?
    fun reset()
    val mediaList: List<VideoDevice>
    val mediaSources: List<AudioDevice>
    fun release()
}
