/*
 * Rewrites a track's SSRC lines for simulcast and derives sender encodings from them.
 * addSimulcastStreams reads the msid and cname attributes and the FID group of the msid SSRC. It
 * then replaces all attributes and groups with a SIM group over consecutive SSRCs, plus cname,
 * msid and FID entries for each stream. getFidGroups only reads these lists and returns one
 * encoding per primary SSRC.
 */
package app.sdp

import webrtc.RtpEncoding

class SsrcGroups {
    companion object {
        fun addSimulcastStreams(offerMediaObject: Track, numStreams: Int) {
            // A single stream needs no simulcast rewrite, so one or fewer throws.
            if (numStreams <= 1) {
                throw Exception("numStreams must be greater than 1");
            }

            // The first msid attribute supplies the base SSRC and the track and stream ids for
            // every generated stream.
            val msid = offerMediaObject.ssrcAttributes.orEmpty().find { it.attribute == "msid" }
                ?: throw Exception("ssrc line with msid information not found");
            val msidParts = msid.value.split(" ")

            // split always yields at least one element. A one-token value leaves streamId empty,
            // so the rewritten msid is the track id followed by a trailing space.
            val trackId = if (msidParts.isNotEmpty()) msidParts[0] else ""
            var streamId = ""
            if (msidParts.size > 1) {
                streamId = msidParts[1]
            }

            var firstSsrcId = msid.id
            var firstRtxSsrcId: Long? = null
            // Stop at the first FID group whose primary SSRC matches.
            offerMediaObject.ssrcGroups.orEmpty().any {
                // only consider FID ssrc-group
                if (it.semantics != "FID") {
                    return@any false
                }
                val fidSsrcIdsStr = it.ssrcIds.split(" ")
                // toLong throws on non-numeric ids, and a matching FID group with only one id
                // fails at index 1.
                val fidSsrcId = fidSsrcIdsStr[0].toLong()
                if (firstSsrcId != null) {
                    if (fidSsrcId == firstSsrcId) {
                        firstRtxSsrcId = fidSsrcIdsStr[1].toLong()
                        return@any true
                    }
                }
                false
            }
            // The cname is taken from the first cname attribute, whichever SSRC it belongs to.
            val firstCname = offerMediaObject.ssrcAttributes.orEmpty()
                .find { it -> it.attribute == "cname" }?.value
                ?: throw Exception("ssrc line with cname information not found");

            // Generate different SSRCs.
            val ssrcs: MutableList<Long> = mutableListOf()
            val rtxSsrcs: MutableList<Long> = mutableListOf()

            // Example: base 1000, RTX 2000 and three streams give primaries 1000-1002 and RTX
            // 2000-2002. requireNotNull throws if no FID group matched the base SSRC.
            for (i in 0 until numStreams) {
                ssrcs.add(requireNotNull(firstSsrcId) + i)
                rtxSsrcs.add(requireNotNull(firstRtxSsrcId) + i)
            }

            // Every earlier attribute and group is discarded, including other kinds. The fresh
            // lists keep the non-null assertions below from failing.
            offerMediaObject.ssrcAttributes = mutableListOf()
            offerMediaObject.ssrcGroups = mutableListOf()
            offerMediaObject.ssrcGroups!!.add(
                SsrcGroupAttribute(
                    semantics = "SIM",
                    ssrcIds = ssrcs.joinToString(" "),
                )
            )

            for (ssrc: Long in ssrcs) {
                requireNotNull(offerMediaObject.ssrcAttributes).add(
                    SsrcAttribute(
                        ssrc, "cname", firstCname
                    )
                )
                requireNotNull(offerMediaObject.ssrcAttributes).add(
                    SsrcAttribute(
                        ssrc, "msid", "$trackId $streamId"
                    )
                )
            }

            // Index i pairs each primary with its RTX SSRC, giving FID groups such as 1000 2000.
            for (i in rtxSsrcs.indices) {
                val ssrc = ssrcs[i]
                val rtxSsrc = rtxSsrcs[i]

                requireNotNull(offerMediaObject.ssrcAttributes).add(
                    SsrcAttribute(
                        rtxSsrc.toLong(), "cname", firstCname
                    )
                )
                requireNotNull(offerMediaObject.ssrcAttributes).add(
                    SsrcAttribute(
                        rtxSsrc.toLong(), "msid", "$trackId $streamId"
                    )
                )
                requireNotNull(offerMediaObject.ssrcGroups).add(
                    SsrcGroupAttribute(
                        semantics = "FID",
                        ssrcIds = "$ssrc $rtxSsrc",
                    )
                )
            }
        }

        /**
         * Get sender encodings from Ssrc Groups based on FID (Flow Id).
         */
        fun getFidGroups(offerMediaObject: Track): List<RtpEncoding> {
            // The set keeps insertion order, and several attribute lines for one SSRC collapse to
            // a single entry.
            val uniqueSsrcIds: MutableSet<Long?> = mutableSetOf()

            // Collect the unique SSRCs of the SSRC attributes.
            offerMediaObject.ssrcAttributes.orEmpty().forEach {
                val ssrcId = it.id
                uniqueSsrcIds.add(ssrcId)
            }

            if (uniqueSsrcIds.isEmpty()) {
                throw Exception("No a=ssrc lines found");
            }

            val ssrcToRtxSsrc: MutableMap<Long?, Long?> = mutableMapOf()

            // First assume RTX is used.
            offerMediaObject.ssrcGroups?.forEach {
                if (it.semantics != "FID") {
                    return@forEach
                }

                val ssrcIdsStr = it.ssrcIds.split(" ")

                val ssrc = if (ssrcIdsStr.isNotEmpty()) ssrcIdsStr[0].toLong() else null
                var rtxSsrc: Long? = null

                if (ssrcIdsStr.size > 1) {
                    rtxSsrc = ssrcIdsStr[1].toLong()
                }

                // Groups whose primary has no attribute line are ignored. Removing the RTX SSRC
                // keeps it from later being taken as a stream of its own.
                if (uniqueSsrcIds.contains(ssrc)) {
                    // Remove both the SSRC and RTX SSRC from the set so later we know that they
                    // are already handled.
                    uniqueSsrcIds.remove(ssrc)
                    uniqueSsrcIds.remove(rtxSsrc)

                    // Add to the map.
                    ssrcToRtxSsrc[ssrc] = rtxSsrc
                }
            }


            // If the set of SSRCs is not empty it means that RTX is not being used, so take
            // remaining SSRCs and create encodings without RTX.
            for (oneSsrc in uniqueSsrcIds) {
                // Example: attribute SSRCs 1000, 2000 and 3000 with FID 1000 2000 give the map
                // 1000 to 2000 and 3000 to null, so two encodings.
                ssrcToRtxSsrc[oneSsrc] = null
            }

            // Fill RTP parameters.
            val encodings: MutableList<RtpEncoding> = mutableListOf()

            // Only the primary SSRC goes into each encoding. FID-paired SSRCs come first, in group
            // order, then the rest in attribute order.
            for (ssrc in ssrcToRtxSsrc.keys) {
                val encoding = RtpEncoding()

                encoding.ssrc = ssrc
                encodings.add(encoding)
            }

            return encodings;
        }
    }
}
