/*
 * Holds codec capability and header extension lists, both required at construction.
 */
package io.evbenor.media

import app.support.RtpCodecCapability
import app.support.RtpHeaderExtension

class RtpCapabilities(
    val codecs: List<RtpCodecCapability>,
    val headerExtensions: List<RtpHeaderExtension>
)
