/*
 * Holds the audio and video enable flags, compared by value in MeetingInfo2.
 */
package controllers

data class MeetingConfig(
    val enableAudio: Boolean,
    val enableVideo: Boolean,
)
