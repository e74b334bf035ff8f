/*
 * Names the signaling states a peer connection passes through during offer/answer negotiation.
 */
package webrtc

enum class SignalingState { Stable, HaveLocalOffer, HaveLocalPranswer, HaveRemoteOffer, HaveRemotePranswer, Closed }
