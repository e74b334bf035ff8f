/*
 * Derives simulcast stream and temporal layer counts from RTP encodings.
 */
package io.evbenor.media

import webrtc.RtpEncoding

class SimulcastLayers(val streamCount: Int, private val temporalLayers: Int) {
    companion object {
        private val scalabilityModePattern: Regex =
            "^[LS]([1-9]\\\\d{0,1})T([1-9]\\\\d{0,1})".toRegex()
        /**
         * For example, three encodings whose first has numTemporalLayers 3 give (3, 3), and an
         * empty list gives (1, 1).
         */
        fun fromEncodings(encodings: List<RtpEncoding>): SimulcastLayers {
            if (encodings.size > 0) return SimulcastLayers(
                encodings.size, if (encodings[0].numTemporalLayers != null) encodings.get(0).numTemporalLayers!! else 1
            )
            return SimulcastLayers(
                1,
                1
            )
        }
    }
}
