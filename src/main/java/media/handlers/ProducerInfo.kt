/*
 * Track id, media kind and RTP parameters, the input to receive.
 */
package media.handlers

import app.support.LocalRtpParameters
import app.support.MediaType

internal class ProducerInfo(
    val trackId: String,
    val kind: MediaType,
    val rtpParameters: LocalRtpParameters,
)
