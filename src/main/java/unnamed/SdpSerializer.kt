/*
 * Builds the text of single SDP lines from parsed model objects, with one formatter per attribute
 * kind and no leading line-type prefix such as "a=". The formatters are stateless functions on the
 * companion object, so callers use them as SdpSerializer.formatX in any order. Optional fields are
 * mostly handled alike: a null or empty value drops both the value and its separating space or
 * keyword. Several string formatters return their input unchanged.
 */
package unnamed

import app.sdp.Bandwidth
import app.sdp.CallStatsInfo
import app.sdp.Connection
import app.sdp.Crypto
import app.sdp.DataChannelMedia
import app.sdp.Fmtp
import sdp.ImageAttr
import app.sdp.Rid
import app.sdp.Rtcp
import app.sdp.RtcpFb
import sdp.RtcpFbTrrInt
import app.sdp.RtcpFeedback
import app.sdp.RtpMap
import sdp.Simulcast
import sdp.SourceFilter
import app.sdp.SsrcAttribute
import app.sdp.SsrcGroupAttribute
import app.support.Direction
import io.evbenor.media.IceCandidate
import io.evbenor.media.Group
import io.evbenor.media.MsidSemantic
import io.evbenor.media.Origin
import io.evbenor.media.Timing

class SdpSerializer {
  companion object SdpLineFormatter {
    /**
     * The IP version gets an "IP" prefix, so ipVer 4 gives "IP4" in the origin text.
     */
    fun formatOrigin(item: Origin): String {
      return "${item.username} ${item.sessionId} ${item.sessionVersion} ${item.netType} IP${item.ipVer} ${item.address}"
    }

    /**
     * This and the other integer formatters only put the attribute name in front of the decimal
     * value, for example 20 gives "ptime:20".
     */
    fun formatPtime(ptime: kotlin.Int): String {
      return "ptime:${ptime}"
    }

    fun formatRid(item: Rid): String {
      return "rid:${item.id}"
    }

    fun formatRtcp(item: Rtcp): String {
      val port = item.port
      val netType = if (item.netType != null) " ${item.netType}" else ""
      val ipVer = "IP${item.ipVer}"
      val address = if (item.address != null) " ${item.address}" else ""
      return "rtcp:${port}${netType} ${ipVer}${address}"
    }

    /**
     * Payload 96, type "nack" and subtype "pli" give "rtcp-fb:96 nack pli"; a null subtype leaves
     * "rtcp-fb:96 nack".
     */
    fun formatRtcpFb(item: RtcpFb): String {
      val subtype = if (item.subtype != null) " ${item.subtype}" else ""
      return "rtcp-fb:${item.payload} ${item.type}${subtype}"
    }

    fun formatRtcpFbTrrInt(item: RtcpFbTrrInt): String {
      return "rtcp-fb:${item.payload} trr-int ${item.interval}"
    }

    /**
     * Returns the string unchanged; the other single-string formatters below that have no prefix
     * do the same.
     */
    fun formatValue(item: kotlin.String): String {
      return item.toString()
    }

    fun formatText(item: kotlin.String): String {
      return item.toString()
    }

    /**
     * Opus always gets "/2" and its encoding is ignored, so payload 111 at 48000 gives "rtpmap:111
     * opus/48000/2". Other codecs append the encoding only when it is set, so VP8 at 90000 gives
     * "rtpmap:96 VP8/90000".
     */
    fun formatRtpMap(item: RtpMap): String {
      return if (item.codec == "opus") {
        "rtpmap:${item.payload} ${item.codec}/${item.rate}/2"
      } else {
        val parameters = if (item.encoding != null) "/${item.encoding}" else ""
        "rtpmap:${item.payload} ${item.codec}/${item.rate}${parameters}"
      }
    }

    /**
     * The max message size follows the protocol after a space, and only when it is non-null.
     */
    fun formatSctpMap(item: DataChannelMedia): String {
      return "sctpmap:${item.port} ${item.protocol}${if (item.maxMessageSize != null) " ${item.maxMessageSize}" else ""}"
    }

    fun formatSctpPort(port: kotlin.Int): String {
      return "sctp-port:${port}"
    }

    fun formatSetup(item: kotlin.String): String {
      return "setup:${item}"
    }

    fun formatSimulcast(item: Simulcast): String {
      return "simulcast:${item.sendStreams} ${item.receiveStreams}"
    }

    fun formatSourceFilter(item: SourceFilter): String {
      // The output keeps a space after the colon, and sourceAddresses is interpolated through its
      // own toString.
      return "source-filter: ${item.filterMode} ${item.netType} ${item.addressType} ${item.destinationAddress} ${item.sourceAddresses}"
    }

    fun formatSsrcGroup(item: SsrcGroupAttribute): String {
      // ssrcIds is interpolated as it stands, so its own toString decides the text.
      return "ssrc-group:${item.semantics} ${item.ssrcIds}"
    }

    /**
     * The value is written only when the attribute is non-empty. Id 1234 with attribute "cname"
     * and value "abc" gives "ssrc:1234 cname:abc", and an empty attribute drops the value as well.
     */
    fun formatSsrc(item: SsrcAttribute): String {
      val attributeFormatted = if (item.attribute.isNotEmpty()) {
        " ${item.attribute}${if (item.value.isNotEmpty()) ":${item.value}" else ""}"
      } else {
        ""
      }
      return "ssrc:${item.id}${attributeFormatted}"
    }

    /**
     * Writes the start and stop times separated by one space.
     */
    fun formatPair(item: Timing): String {
      return "${item.start} ${item.stop}"
    }

    fun formatInteger(value: kotlin.Int): String {
      return value.toString()
    }

    fun formatGoogleFlag(item: kotlin.String): String {
      return "x-google-flag:${item}"
    }

    /**
     * Writes type and limit joined by a colon, for example "AS:500".
     */
    fun formatAttribute(item: Bandwidth): String {
      return "${item.type}:${item.limit}"
    }

    fun formatRawValue(item: kotlin.String): String {
      return item.toString()
    }

    fun formatCandidate(item: IceCandidate): String {
      val relatedAddressFormatted     = if (item.relatedAddress != null && item.relatedPort != null) " raddr ${item.relatedAddress} rport ${item.relatedPort}" else ""
      val relatedPortTypeFormatted    = if (item.tcpType != null) " tcptype ${item.tcpType}" else ""
      val generationFormatted         = if (item.generation != null) " generation ${item.generation}" else ""
      val networkIdFormatted          = if (item.networkId != null) " network-id ${item.networkId}" else ""
      val networkCostFormatted        = if (item.networkCost != null) " network-cost ${item.networkCost}" else ""

      return "candidate:${item.foundation} ${item.component} ${item.transport} ${item.priority} ${item.address} ${item.port} typ ${item.candidateType}${relatedAddressFormatted}${relatedPortTypeFormatted}${generationFormatted}${networkIdFormatted}${networkCostFormatted}"
    }

    fun formatConnection(item: Connection): String {
      return "IN IP${item.version} ${item.ip}"
    }

    fun formatCrypto(item: Crypto): String {
      val sessionConfig = if (item.sessionConfig != null) " ${item.sessionConfig}" else ""
      return "crypto:${item.id} ${item.suite} ${item.config}${sessionConfig}"
    }

    fun formatPlain(item: kotlin.String): String {
      return item.toString()
    }

    /**
     * Delegates the text to Direction.serialNameOf.
     */
    fun formatMediaDirection(item: Direction): String {
      return Direction.serialNameOf(item)
    }

    fun formatStringValue(item: kotlin.String): String {
      return item.toString()
    }

    /**
     * The direction is joined to the value with a slash, and config sits before the uri. Value 1
     * with null direction and config gives "extmap:1 " followed by the uri.
     */
    fun formatExtmap(item: RtcpFeedback): String {
      val direction = if (item.direction != null) "/${item.direction}" else ""
      val config = if (item.config != null) " ${item.config}" else ""
      val parameters = if (item.parameters != null) " ${item.parameters}" else ""
      return "extmap:${item.value}${direction}${config} ${item.uri}${parameters}"
    }

    fun formatFingerprint(item: CallStatsInfo): String {
      return "fingerprint:${item.type} ${item.hash}"
    }

    fun formatFmtp(item: Fmtp): String {
      return "fmtp:${item.payload} ${item.config}"
    }

    fun formatFramerate(item: kotlin.String): String {
      return "framerate:${item}"
    }

    /**
     * mids is interpolated as it stands, so its own toString decides the text.
     */
    fun formatGroup(item: Group): String {
      return "group:${item.type} ${item.mids}"
    }

    fun formatSimpleValue(item: kotlin.String): String {
      return item.toString()
    }

    fun formatIceOptions(item: kotlin.String): String {
      return "ice-options:${item}"
    }

    fun formatIcePassword(item: kotlin.String): String {
      return "ice-pwd:${item}"
    }

    fun formatIceUfrag(item: kotlin.String): String {
      return "ice-ufrag:${item}"
    }

    fun formatImageAttr(item: ImageAttr): String {
      return "imageattr:${item.attributes}"
    }

    fun formatLabel(item: kotlin.String): String {
      return "label:${item}"
    }

    fun formatMaxMessageSize(size: kotlin.Int): String {
      return "max-message-size:${size}"
    }

    fun formatMaxPtime(ptime: kotlin.Int): String {
      return "maxptime:${ptime}"
    }

    fun formatMid(item: kotlin.String): String {
      return "mid:${item}"
    }

    /**
     * Joins the four fields with single spaces; payloads must come in already joined.
     */
    fun formatMediaLine(type: kotlin.String, port: kotlin.Int, protocol: kotlin.String, payloads: kotlin.String): String {
      return "${type} ${port} ${protocol} ${payloads}"
    }

    fun formatMsid(item: kotlin.String): String {
      return "msid:${item}"
    }

    /**
     * The output keeps a space after the colon. Semantic "WMS" with an empty token gives
     * "msid-semantic: WMS".
     */
    fun formatMsidSemantic(item: MsidSemantic): String {
      return "msid-semantic: ${item.semantic}${if (item.token.isNotEmpty()) " ${item.token}" else ""}"
    }

    fun formatLiteral(item: kotlin.String): String {
      return item.toString()
    }

  }
}
