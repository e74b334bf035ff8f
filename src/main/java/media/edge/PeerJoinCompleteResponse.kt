/*
 * Defines an immutable proto3 message holding an optional room state, a repeated list of
 * participants, optional selected peers and an int stream count, together with the Wire adapter
 * that turns it into bytes and back. The companion ADAPTER computes the encoded size, writes
 * fields in tag order with either the forward or the reverse writer, and decodes them again while
 * keeping unrecognised tags in unknownFields. It also redacts nested messages. equals, hashCode
 * and toString cover all four fields as well as unknownFields.
 */
package media.edge

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * maxPreferredStreams is a proto3 scalar with no presence, so 0 stands for both "unset" and "zero"
 * and comes back as 0 after a round trip. unknownFields holds the bytes of tags this class does
 * not recognise, so they can be written out again.
 */
class PeerJoinCompleteResponse(
    public val roomState: GetRoomStateResponse? = null,
    participants: List<RoomParticipants> = emptyList(),
    public val selectedPeers: SelectedPeersResponse? = null,
    public val maxPreferredStreams: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PeerJoinCompleteResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The public list is whatever immutableCopyOf returns for the constructor argument, not the
   * argument itself; the field name is passed along for that helper's use.
   */
  public val participants: List<RoomParticipants> = immutableCopyOf("participants", participants)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * This type has no builder, because the second type argument is Nothing. A Java caller that
   * reaches this method gets an AssertionError, so change values with copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  /**
   * unknownFields is checked first, so two messages with identical known fields but different
   * unrecognised bytes compare unequal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PeerJoinCompleteResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (roomState != other.roomState) return false
    if (participants != other.participants) return false
    if (selectedPeers != other.selectedPeers) return false
    if (maxPreferredStreams != other.maxPreferredStreams) return false
    return true
  }

  public override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and 0 marks "not yet computed". A message
    // whose hash really is 0 is therefore recomputed on every call. The cache stays correct only
    // because every field is read-only.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies the running value by 37 and adds the next field's hash, with null
      // counting as 0. For example, starting from unknown hash u, it gives u*37+r, then
      // (u*37+r)*37+p, and so on.
      result = result * 37 + (roomState?.hashCode() ?: 0)
      result = result * 37 + participants.hashCode()
      result = result * 37 + (selectedPeers?.hashCode() ?: 0)
      result = result * 37 + maxPreferredStreams.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Null and empty fields are left out, but max_preferred_streams is always printed, so a
    // default instance prints PeerJoinCompleteResponse{max_preferred_streams=0}.
    if (roomState != null) result += """room_state=$roomState"""
    if (participants.isNotEmpty()) result += """participants=$participants"""
    if (selectedPeers != null) result += """selected_peers=$selectedPeers"""
    result += """max_preferred_streams=$maxPreferredStreams"""
    return result.joinToString(prefix = "PeerJoinCompleteResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Every argument defaults to the current value, so passing only maxPreferredStreams keeps the
   * other fields and unknownFields as they are.
   */
  public fun copy(
    roomState: GetRoomStateResponse? = this.roomState,
    participants: List<RoomParticipants> = this.participants,
    selectedPeers: SelectedPeersResponse? = this.selectedPeers,
    maxPreferredStreams: Int = this.maxPreferredStreams,
    unknownFields: ByteString = this.unknownFields
  ): PeerJoinCompleteResponse = PeerJoinCompleteResponse(roomState, participants, selectedPeers,
      maxPreferredStreams, unknownFields)

  public companion object {
    // The adapter metadata gives the length-delimited wire type, the type URL used when the
    // message is packed into an Any, proto3 syntax, and the .proto file it comes from.
    public val ADAPTER: ProtoAdapter<PeerJoinCompleteResponse> = object :
        ProtoAdapter<PeerJoinCompleteResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PeerJoinCompleteResponse::class, 
      "type.googleapis.com/media.edge.PeerJoinCompleteResponse",
      Syntax.PROTO_3, 
      null, 
      "media/client_edge.proto"
    ) {
      // The size must match both encode overloads byte for byte. Any field check added here has to
      // be added there too, or the length prefixes written by enclosing messages will be wrong.
      public override fun encodedSize(`value`: PeerJoinCompleteResponse): Int {
        var size = value.unknownFields.size
        size += GetRoomStateResponse.ADAPTER.encodedSizeWithTag(1, value.roomState)
        // Each participant is written as its own tag-2 entry, so an empty list adds nothing.
        size += RoomParticipants.ADAPTER.asRepeated().encodedSizeWithTag(2, value.participants)
        if (value.selectedPeers != null) size += SelectedPeersResponse.ADAPTER.encodedSizeWithTag(3,
            value.selectedPeers)
        // The proto3 default 0 is skipped. A value of 3 adds 2 bytes: one key byte (4 shl 3 = 32)
        // and one varint byte. A negative value takes 10 varint bytes.
        if (value.maxPreferredStreams != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(4,
            value.maxPreferredStreams)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: PeerJoinCompleteResponse) {
        GetRoomStateResponse.ADAPTER.encodeWithTag(writer, 1, value.roomState)
        RoomParticipants.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.participants)
        if (value.selectedPeers != null) SelectedPeersResponse.ADAPTER.encodeWithTag(writer, 3,
            value.selectedPeers)
        if (value.maxPreferredStreams != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4,
            value.maxPreferredStreams)
        // Unknown fields are written after all known fields.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter,
          `value`: PeerJoinCompleteResponse) {
        // The reverse writer fills its buffer from the end, so these steps run opposite to the
        // forward encode: unknown fields first and tag 1 last. The finished bytes have the same
        // layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.maxPreferredStreams != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4,
            value.maxPreferredStreams)
        if (value.selectedPeers != null) SelectedPeersResponse.ADAPTER.encodeWithTag(writer,
            3, value.selectedPeers)
        RoomParticipants.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.participants)
        GetRoomStateResponse.ADAPTER.encodeWithTag(writer, 1, value.roomState)
      }

      // Tags may arrive in any order and more than once. A repeated tag 1, 3 or 4 overwrites the
      // earlier value, so the last one wins, while every tag 2 appends one participant.
      // readUnknownField reads unrecognised tags, and they are collected into the ByteString that
      // forEachTag returns.
      public override fun decode(reader: ProtoReader): PeerJoinCompleteResponse {
        var roomState: GetRoomStateResponse? = null
        val participants = mutableListOf<RoomParticipants>()
        var selectedPeers: SelectedPeersResponse? = null
        var maxPreferredStreams: Int = 0
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> roomState = GetRoomStateResponse.ADAPTER.decode(reader)
            2 -> participants.add(RoomParticipants.ADAPTER.decode(reader))
            3 -> selectedPeers = SelectedPeersResponse.ADAPTER.decode(reader)
            4 -> maxPreferredStreams = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PeerJoinCompleteResponse(
          roomState = roomState,
          participants = participants,
          selectedPeers = selectedPeers,
          maxPreferredStreams = maxPreferredStreams,
          unknownFields = unknownFields
        )
      }

      // Returns a copy in which the nested room state and selected peers are redacted by their own
      // adapters, every participant is redacted, and unknown bytes are dropped.
      // maxPreferredStreams is kept unchanged.
      public override fun redact(`value`: PeerJoinCompleteResponse): PeerJoinCompleteResponse =
          value.copy(
        roomState = value.roomState?.let(GetRoomStateResponse.ADAPTER::redact),
        participants = value.participants.redactElements(RoomParticipants.ADAPTER),
        selectedPeers = value.selectedPeers?.let(SelectedPeersResponse.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
