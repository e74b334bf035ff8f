/*
 * Assembles a session description object from ICE, DTLS and optional SCTP settings, and keeps it
 * in step with a list of media sections that can be added, replaced, closed or disabled. The
 * mediaSections list, the midIndex map and sessionDescription.media stay parallel, so one index
 * addresses the same section in all three. Structural changes go through addMediaSection or
 * replaceMediaSection, which keep those three in line and refresh the BUNDLE group's mid list.
 * Closed sections stay in place as slots that later offer sections reuse. buildSdp bumps the
 * origin's session version and serializes the current state through SdpUtils.parser.
 */
package app.sdp

import app.support.LocalRtpParameters
import app.support.MediaType
import io.evbenor.media.DtlsParameters
import io.evbenor.media.DtlsRole
import io.evbenor.media.IceCandidate
import io.evbenor.media.IceParameters
import io.evbenor.media.Group
import io.evbenor.media.MsidSemantic
import io.evbenor.media.Origin
import app.support.RtpCapabilities
import io.evbenor.media.SctpCapabilities
import io.evbenor.media.SctpParameters
import model.CloseProducerRequest
import io.evbenor.media.Timing
import sdp.SdpUtils

class SdpOffer (
    private var iceParameters: IceParameters,
    private var iceCandidates: List<IceCandidate>,
    private var dtlsParameters: DtlsParameters,
    private var sctpParameters: SctpParameters? = null,
    private var sctpCapabilities: SctpCapabilities? = null,
    private var planB: Boolean = false
) {
    /**
     * Mid of the first section ever added, set once; removeMediaSection disables this section
     * instead of closing it.
     */
    private var firstMid: String? = null
    private var mediaSections: MutableList<AbstractSdpMediaSection> = mutableListOf()
    /**
     * Maps a mid string to its position in mediaSections and sessionDescription.media.
     */
    private var midIndex: MutableMap<String, Int> = mutableMapOf()
    /**
     * The origin's sessionVersion starts at 0 and is incremented on every buildSdp call.
     */
    private var sessionDescription: CloseProducerRequest = CloseProducerRequest(
        version = 0,
        origin = Origin(username = "mediasoup-client", sessionId = 10000, sessionVersion = 0, netType = "IN", ipVer = 4, address = "0.0.0.0"),
        name = "-",
        timing = Timing(start = 0, stop = 0),
        media = mutableListOf()
    )
    init {
        if (this.iceParameters.iceLite) {
            this.sessionDescription.setIceLite("ice-lite")
        }
        this.sessionDescription.setMsidSemantic(MsidSemantic("WMS","*"))

        val rawDtlsParameters = this.dtlsParameters
        // Uses the last fingerprint in the list, so at least one is required; with an empty list
        // the index is -1 and the access throws.
        val lastFingerprint = rawDtlsParameters.fingerprints[rawDtlsParameters.fingerprints.size - 1]
        this.sessionDescription.setFingerprint(CallStatsInfo(lastFingerprint.algorithm, lastFingerprint.value))

        // A single BUNDLE group with no mids yet; updateBundle always rewrites groups[0], so this
        // group must stay first.
        this.sessionDescription.setGroups(listOf(Group("BUNDLE","")))
    }

    /**
     * Appends at the end of both lists, so with two sections already present the new one gets
     * index 2 in midIndex and in media; the section's mediaObject must be non-null.
     */
    private fun addMediaSection(k: AbstractSdpMediaSection) {
        if (this.firstMid == null) {
            this.firstMid = k.mid
        }
        this.mediaSections.add(k)
        this.midIndex[k.mid.toString()] = this.mediaSections.size - 1
        this.sessionDescription.media.add(k.mediaObject!!)
        this.updateBundle()
    }

    /**
     * Lists only sections that are not closed, so sections with mids 0, 1 (closed) and 2 give "0
     * 2"; disabled sections stay in the bundle.
     */
    private fun updateBundle() {
        (this.sessionDescription.groups[0])
            .mids = (
                this.mediaSections
                    .filterNot { it.closed }.map { it.mid }.joinToString(" ")
            )
    }

    /**
     * With s set, the new section takes over the slot of the section whose mid is s and that mid's
     * key is replaced by the new mid; with s null, the new section's own mid must already be
     * indexed and the slot is overwritten without refreshing the bundle.
     */
    private fun replaceMediaSection(k: AbstractSdpMediaSection, s: String?) {
        if (s != null) {
            val index = this.midIndex[s] ?: throw Exception("no media section found for reuseMid $s")
            val oldMediaSection = this.mediaSections[index]
            this.mediaSections[index] = k
            this.midIndex.remove(oldMediaSection.mid)
            this.midIndex[k.mid.toString()] = index

            this.sessionDescription.media.set(index, k.mediaObject!!)

            this.updateBundle()
        } else {
            val index = this.midIndex[k.mid]
                ?: throw Exception("no media section found with mid ${k.mid}")
            this.mediaSections[index] = k
            this.sessionDescription.media.set(index, k.mediaObject!!)
        }
    }

    /**
     * Returns false when the first mid is only disabled and true when the section is closed; a
     * closed section stays in the list and midIndex so addOfferMediaSection can recycle its slot.
     */
    @Throws(Exception::class)
    fun removeMediaSection(mid: String): Boolean {
        // find the index by the mid
        val index = this.midIndex[mid] ?: throw Exception("no media section found with mid $mid")
        // get the media section at the stored index
        val k = this.mediaSections[index]
        // check if the mid being removed is the first mid
        if (mid == this.firstMid) {
            // if so, disable it instead of removing it
            this.disableMediaSection(mid)
            return false
        } else {
            // close the media section
            k.close()
            // update the session description bundle
            this.updateBundle()
        }
        return true
    }

    @Throws(Exception::class)
    fun disableMediaSection(mid: String) {
        val index = this.midIndex[mid] ?: throw Exception("no media section found with mid $mid")
        val k = this.mediaSections[index]
        // Changes only the section itself; the bundle is not refreshed here.
        k.disable()
    }

    /**
     * Returns the index and mid of the first closed section, or else the append position with no
     * mid, so three open sections give index 3.
     */
    fun findRecyclableSection(): MediaSectionIdx {
        for (i in 0 until mediaSections.size) {
            val k = mediaSections[i]
            if (k.closed) {
                return MediaSectionIdx(i, k.mid)
            }
        }
        return MediaSectionIdx(this.mediaSections.size)
    }
    fun buildSdp(): String {
        this.sessionDescription.origin?.let {
            // Each call raises the version by one before serializing, so the first output carries
            // version 1 and repeated calls never reuse a version.
            it.sessionVersion = it.sessionVersion + 1
        }
        return SdpUtils.parser.serialize(sessionDescription)
    }

    fun addOfferMediaSection(
        mid: String,
        kind: MediaType,
        offerRtpParameters: LocalRtpParameters,
        streamId: String,
        trackId: String
    ) {
        // An existing section under this mid leaves everything unchanged; if the section at that
        // index is not a LocalMediaSection, the cast throws.
        var k = this.midIndex[mid]?.let { this.mediaSections[it] as LocalMediaSection }
        // check if media section exists in this.mediaSections
        if (k == null) {
            k = LocalMediaSection(
                this.iceParameters,
                this.iceCandidates,
                this.dtlsParameters,
                isSender = this.planB,
                mid = mid,
                kind = MediaType.toName(kind),
                remoteMediaDescription = offerRtpParameters,
                sessionId = streamId,
                sessionVersion = trackId,
                reuseMid = false,
            )
            // Reuses the first closed slot, handing its mid to replaceMediaSection, and otherwise
            // appends.
            val recyclableSec = this.mediaSections.firstOrNull {it.closed}
            if(recyclableSec != null){
                this.replaceMediaSection(k,recyclableSec.mid)
            } else {
                this.addMediaSection(k)
            }
        }
    }

    fun addAnswerMediaSection(
        offerMediaObject: Track,
        mid: String?,
        offerRtpParameters: LocalRtpParameters,
        answerRtpParameters: LocalRtpParameters,
        rtpCapabilities: RtpCapabilities?,
        isSender: Boolean
    ) {
        val answerMediaSection = AnswerMediaSection(
            this.iceParameters,
            this.iceCandidates,
            this.dtlsParameters,
            planB = this.planB,
            offerMediaObject = offerMediaObject,
            offerRtpParameters = offerRtpParameters,
            answerRtpParameters = answerRtpParameters,
            codecOptions = null,
            extMapAllowMixed = null,
            rtpCapabilities = rtpCapabilities,
            isSender = isSender
        )
        var newMid: String? = mid
        // Without a mid, a section whose own mid is new is appended; one whose mid already exists
        // replaces its current slot in place.
        if (mid == null) {
            if (!this.midIndex.containsKey(answerMediaSection.mid)) {
                this.addMediaSection(answerMediaSection)
                return
            } else {
                newMid = null
            }
        }
        // With a mid given, the answer section takes over the slot of that mid.
        this.replaceMediaSection(answerMediaSection, newMid)
    }

    fun setDtlsRole(role: DtlsRole) {
        // Writes to the dtlsParameters object shared with every section, then tells each section
        // of the new role.
        this.dtlsParameters.role = role
        for (k in this.mediaSections) {
            k.setDtlsRole(role)
        }
    }
}
