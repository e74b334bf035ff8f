/*
 * Gives WebRTC-style names to the webrtc package's own types; each alias is that same type, not a
 * wrapper.
 */
package io.evbenor.webrtc

typealias AudioStreamTrack = webrtc.AudioTrackWrapper

typealias VideoStreamTrack = webrtc.ProducerState

typealias MediaStreamTrack = webrtc.MediaTrackBase

typealias MediaStreamTrackKind = webrtc.TrackKind

typealias SessionDescription = webrtc.SessionDescription

typealias SessionDescriptionType = webrtc.SdpType
