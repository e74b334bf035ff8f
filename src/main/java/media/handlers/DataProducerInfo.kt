/*
 * Pairs a local id with data channel parameters for setRtpEncodingParameters.
 */
package media.handlers

import webrtc.DataChannelParams

internal class DataProducerInfo(
    val localId: String,
    val params: DataChannelParams,
)
