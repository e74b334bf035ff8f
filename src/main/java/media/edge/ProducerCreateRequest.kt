/*
 * Describes a producer to be created as a proto3 message under tags 1 to 6: a kind string, paused
 * and screenShare flags, an optional SessionDescription, an msid string and an optional appData
 * string. The companion ADAPTER decodes from a ProtoReader into defaults and encodes through
 * either a forward or a reverse writer, with encodedSize mirroring the bytes written. The fields
 * kind through msid are left off the wire at their defaults. appData is written whenever it is
 * non-null, so a null appData and an empty one stay distinct across a round trip.
 */
package media.edge

import app.media.SessionDescription
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ProducerCreateRequest(
  val kind: String = "",
  val paused: Boolean = false,
  val screenShare: Boolean = false,
  val description: SessionDescription? = null,
  val msid: String = "",
  val appData: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProducerCreateRequest, Nothing>(ADAPTER, unknownFields) {
  // No builder exists for this message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are not available")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProducerCreateRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (kind != other.kind) return false
    if (paused != other.paused) return false
    if (screenShare != other.screenShare) return false
    if (description != other.description) return false
    if (msid != other.msid) return false
    if (appData != other.appData) return false
    return true
  }

  /**
   * Fields are folded in declaration order with a multiplier of 37, and nullable ones add 0 when
   * null; the result is cached in the base class unless it comes out as 0.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + kind.hashCode()
      result = result * 37 + paused.hashCode()
      result = result * 37 + screenShare.hashCode()
      result = result * 37 + (description?.hashCode() ?: 0)
      result = result * 37 + msid.hashCode()
      result = result * 37 + (appData?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // kind, paused, screen_share and msid are always printed, and description and app_data only
    // when non-null; labels use the snake_case wire names.
    result += """kind=${sanitize(kind)}"""
    result += """paused=$paused"""
    result += """screen_share=$screenShare"""
    if (description != null) result += """description=$description"""
    result += """msid=${sanitize(msid)}"""
    if (appData != null) result += """app_data=${sanitize(appData)}"""
    return result.joinToString(prefix = "ProducerCreateRequest{", separator = ", ", postfix = "}")
  }

  companion object {
    val ADAPTER: ProtoAdapter<ProducerCreateRequest> = object : ProtoAdapter<ProducerCreateRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProducerCreateRequest::class, 
      "type.googleapis.com/media.edge.ProducerCreateRequest", 
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      override fun decode(reader: ProtoReader): ProducerCreateRequest {
        var kind = ""
        var paused = false
        var screenShare = false
        var description: SessionDescription? = null
        var msid = ""
        // The starting value is null rather than "", so appData stays null unless tag 6 is
        // actually present.
        var appData: String? = null
        val unknownFields = reader.beginMessage()
        while (true) {
          val tag = reader.nextTag()
          when (tag) {
            -1 -> break
            1 -> kind = ProtoAdapter.STRING.decode(reader)
            2 -> paused = ProtoAdapter.BOOL.decode(reader)
            3 -> screenShare = ProtoAdapter.BOOL.decode(reader)
            4 -> description = SessionDescription.ADAPTER.decode(reader)
            5 -> msid = ProtoAdapter.STRING.decode(reader)
            // Even an empty string read here gives a non-null appData, which encode will write out
            // again.
            6 -> appData = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProducerCreateRequest(
          kind = kind,
          paused = paused,
          screenShare = screenShare,
          description = description,
          msid = msid,
          appData = appData,
          unknownFields = reader.endMessageAndGetUnknownFields(unknownFields)
        )
      }

      override fun encode(writer: ProtoWriter, value: ProducerCreateRequest) {
        if (value.kind != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.kind)
        }
        if (value.paused != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        }
        if (value.screenShare != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.screenShare)
        }
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        }
        if (value.msid != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 5, value.msid)
        }
        // There is no default check here: encodeWithTag writes nothing for a null value but does
        // write an empty string, so appData keeps its presence.
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.appData)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: ProducerCreateRequest) {
        // After the unknown fields, this writer visits tags 6 down to 1, so its output matches the
        // forward encode byte for byte.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.appData)
        if (value.msid != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 5, value.msid)
        }
        if (value.description != null) {
          SessionDescription.ADAPTER.encodeWithTag(writer, 4, value.description)
        }
        if (value.screenShare != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.screenShare)
        }
        if (value.paused != false) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.paused)
        }
        if (value.kind != "") {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.kind)
        }
      }

      // Take kind "audio", paused false, screenShare true, no description, msid "" and appData "".
      // Tag 1 gives 7 bytes (key, length and five characters), tag 2 gives 0, tag 3 gives 2, and
      // tags 4 and 5 give 0. Tag 6 gives 2 (key and a zero length), so the total is 11.
      override fun encodedSize(value: ProducerCreateRequest): Int {
        var size = value.unknownFields.size
        if (value.kind != "") {
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.kind)
        }
        if (value.paused != false) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.paused)
        }
        if (value.screenShare != false) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.screenShare)
        }
        if (value.description != null) {
          size += SessionDescription.ADAPTER.encodedSizeWithTag(4, value.description)
        }
        if (value.msid != "") {
          size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.msid)
        }
        // encodedSizeWithTag gives 0 for a null appData, matching encode, which writes nothing for
        // it.
        size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.appData)
        return size
      }

      // Only the unknown fields are removed and the description redacted; appData and the other
      // fields are copied through unchanged.
      override fun redact(value: ProducerCreateRequest): ProducerCreateRequest = ProducerCreateRequest(
        kind = value.kind,
        paused = value.paused,
        screenShare = value.screenShare,
        description = value.description?.let(SessionDescription.ADAPTER::redact),
        msid = value.msid,
        appData = value.appData,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
