/*
 * Holds a parsed SDP session in mutable fields and turns it back into SDP text. The put-named
 * setters give Java callers a way to assign iceLite, msidSemantic, fingerprint and groups.
 * toSdpString writes the session lines in a fixed order and leaves out any null field. It then
 * appends the lines of each media section, taken from Track.toSdpLines.
 */
package model

import app.sdp.CallStatsInfo
import app.sdp.Connection
import app.sdp.Track
import io.evbenor.media.Group
import io.evbenor.media.MsidSemantic
import io.evbenor.media.Origin
import io.evbenor.media.Timing
import kotlinx.serialization.Serializable
import unnamed.SdpSerializer

/**
 * A whole SDP session as sdp.SdpUtils parses it: the session lines, under the keys
 * unnamed.SdpGrammar gives, and its media sections in order.
 */
@Serializable
class CloseProducerRequest(
    var version: Int = 0,
    var origin: Origin? = null,
    var name: String? = null,
    var connection: Connection? = null,
    var timing: Timing? = null,
    var iceLite: String? = null,
    var iceUfrag: String? = null,
    var icePwd: String? = null,
    var fingerprint: CallStatsInfo? = null,
    var iceOptions: String? = null,
    var msidSemantic: MsidSemantic? = null,
    var groups: MutableList<Group> = mutableListOf(),
    var media: MutableList<Track> = mutableListOf(),
) {
    /**
     * The JvmName is needed because the var already compiles to a setIceLite accessor, and two JVM
     * methods with the same signature would not compile.
     */
    @JvmName("putIceLite") fun setIceLite(value: String?) { iceLite = value }
    @JvmName("putMsidSemantic") fun setMsidSemantic(value: MsidSemantic?) { msidSemantic = value }
    @JvmName("putFingerprint") fun setFingerprint(value: CallStatsInfo?) { fingerprint = value }
    /**
     * Copies into a new mutable list, so later edits to the caller's list do not reach groups.
     */
    @JvmName("putGroups") fun setGroups(value: List<Group>) { groups = value.toMutableList() }

    /** The SDP text: session lines, then each media section, each line ending in CRLF. */
    fun toSdpString(): String = with(SdpSerializer) {
        // The v= line always comes first. Every other session line is optional and is written only
        // when its field is non-null.
        val lines = mutableListOf("v=" + formatInteger(version))
        origin?.let { lines.add("o=" + formatOrigin(it)) }
        name?.let { lines.add("s=" + formatText(it)) }
        connection?.let { lines.add("c=" + formatConnection(it)) }
        timing?.let { lines.add("t=" + formatPair(it)) }
        iceLite?.let { lines.add("a=" + formatPlain(it)) }
        iceUfrag?.let { lines.add("a=" + formatIceUfrag(it)) }
        icePwd?.let { lines.add("a=" + formatIcePassword(it)) }
        fingerprint?.let { lines.add("a=" + formatFingerprint(it)) }
        iceOptions?.let { lines.add("a=" + formatIceOptions(it)) }
        msidSemantic?.let { lines.add("a=" + formatMsidSemantic(it)) }
        // Each group becomes its own a= line, in list order. An empty list adds no lines.
        groups.forEach { lines.add("a=" + formatGroup(it)) }
        // Media sections come after all the session lines, and each one adds its lines in list
        // order.
        media.forEach { lines.addAll(it.toSdpLines()) }
        // The postfix ends the last line with CRLF too. A session with only a version gives a
        // single v= line followed by CRLF.
        lines.joinToString("\r\n", postfix = "\r\n")
    }
}
