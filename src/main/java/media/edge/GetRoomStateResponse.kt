/*
 * Holds an immutable room-state message and converts it to and from protobuf bytes through the
 * Wire adapter in its companion. Decoding reads tags in any order into locals and then builds one
 * instance through the constructor. Encoding writes proto3 scalars only when they differ from
 * their default, optional fields only when present, and each pinned ID in turn, along with any
 * unrecognised bytes kept from decoding. Equality, hashing and toString cover every declared field
 * plus unknownFields, and the hash is cached on the instance.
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
import com.squareup.wire.internal.sanitize

/**
 * Constructor defaults match the proto3 defaults the adapter skips, so an instance built with no
 * arguments encodes to zero bytes.
 */
class GetRoomStateResponse(display_title: String = "", lockedMode: Boolean = false, room_uuid: String = "",
		room_name: String = "", current_peer_id: String = "", isRecording: Boolean? = null,
		recorderParticipantId: String? = null, pinned_peer_ids: List<String> = emptyList(),
		unknownFields: okio.ByteString = okio.ByteString.EMPTY) : Message<GetRoomStateResponse, Nothing>(ADAPTER, unknownFields) {
	val displayTitle: String = display_title

	val lockedMode: Boolean = lockedMode

	val roomUuid: String = room_uuid

	val roomName: String = room_name

	val currentPeerId: String = current_peer_id

	/**
	 * Nullable rather than defaulted: null means field 6 is absent, and a non-null false is still
	 * written on encode, unlike lockedMode.
	 */
	val isRecording: Boolean? = isRecording

	val recorderParticipantId: String? = recorderParticipantId

	/**
	 * immutableCopyOf stores an unmodifiable copy, so later changes to the list passed in, such as
	 * the decoder's mutable list, do not reach this message.
	 */
	val pinnedPeerIds: List<String> = immutableCopyOf("pinned_peer_ids", pinned_peer_ids)

	/**
	 * There is no builder for this type; calling this throws AssertionError, so new values are
	 * made through the constructor.
	 */
	override fun newBuilder(): Nothing = throw AssertionError()

	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is GetRoomStateResponse) return false
		// unknownFields takes part in equality, so two messages with the same declared fields but
		// different preserved extra bytes are unequal.
		if (unknownFields != other.unknownFields) return false
		if (displayTitle != other.displayTitle) return false
		if (lockedMode != other.lockedMode) return false
		if (roomUuid != other.roomUuid) return false
		if (roomName != other.roomName) return false
		if (currentPeerId != other.currentPeerId) return false
		if (isRecording != other.isRecording) return false
		if (recorderParticipantId != other.recorderParticipantId) return false
		if (pinnedPeerIds != other.pinnedPeerIds) return false
		return true
	}

	override fun hashCode(): Int {
		// super.hashCode is a per-instance cache in which zero means not yet computed, so a
		// computed hash of exactly zero is recomputed on every call.
		var result = super.hashCode
		if (result == 0) {
			// Each step multiplies by 37 and adds the next hash: with unknownFields hash u and
			// displayTitle hash d, the first step gives u*37+d, continuing through all nine
			// values.
			val hash = unknownFields.hashCode()
					.times(37).plus(displayTitle.hashCode())
					.times(37).plus(lockedMode.hashCode())
					.times(37).plus(roomUuid.hashCode())
					.times(37).plus(roomName.hashCode())
					.times(37).plus(currentPeerId.hashCode())
					.times(37).plus(isRecording.hashCode())
					.times(37).plus(recorderParticipantId.hashCode())
					.times(37).plus(pinnedPeerIds.hashCode())
			super.hashCode = hash
			result = hash
		}
		return result
	}

	override fun toString(): String {
		val result = mutableListOf<String>()
		// Strings go through sanitize before printing, and the five implicit-presence fields are
		// always listed, even when empty.
		result += """display_title=${sanitize(displayTitle)}"""
		result += """locked_mode=$lockedMode"""
		result += """room_uuid=${sanitize(roomUuid)}"""
		result += """room_name=${sanitize(roomName)}"""
		result += """current_peer_id=${sanitize(currentPeerId)}"""
		// Optional fields appear only when set, and the pinned list appears only when it is
		// non-empty.
		isRecording?.let { result += """is_recording=$it""" }
		recorderParticipantId?.let { result += """recorder_participant_id=${sanitize(it)}""" }
		if (pinnedPeerIds.isNotEmpty()) result += """pinned_peer_ids=${sanitize(pinnedPeerIds)}"""
		return result.joinToString(", ", prefix = "GetRoomStateResponse{", postfix = "}")
	}

	companion object {
		val ADAPTER: ProtoAdapter<GetRoomStateResponse> = object : ProtoAdapter<GetRoomStateResponse>(
				FieldEncoding.LENGTH_DELIMITED,
				GetRoomStateResponse::class,
				"type.googleapis.com/media.edge.GetRoomStateResponse",
				Syntax.PROTO_3,
				null,
				"media/client_edge.proto"
		) {
			override fun encodedSize(`value`: GetRoomStateResponse): Int {
				var size = value.unknownFields.size
				// Scalars equal to their proto3 default are skipped here exactly as in both encode
				// methods; for example, displayTitle "abc" adds one tag byte, one length byte and
				// three data bytes, 5 in all.
				if (value.displayTitle != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.displayTitle)
				if (value.lockedMode != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.lockedMode)
				if (value.roomUuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.roomUuid)
				if (value.roomName != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.roomName)
				if (value.currentPeerId != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.currentPeerId)
				// Nullable fields are passed without a check because a null value is counted as
				// zero bytes; a non-null isRecording of false still costs two bytes.
				size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.isRecording)
				size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.recorderParticipantId)
				// Each pinned ID is sized as its own tag-8 entry, and an empty list adds nothing.
				size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.pinnedPeerIds)
				return size
			}

			// Writes the fields in ascending tag order and appends the preserved unknown bytes
			// last, producing the byte count that encodedSize predicts.
			override fun encode(writer: ProtoWriter, `value`: GetRoomStateResponse): Unit {
				if (value.displayTitle != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.displayTitle)
				if (value.lockedMode != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.lockedMode)
				if (value.roomUuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.roomUuid)
				if (value.roomName != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.roomName)
				if (value.currentPeerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.currentPeerId)
				ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.isRecording)
				ProtoAdapter.STRING.encodeWithTag(writer, 7, value.recorderParticipantId)
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.pinnedPeerIds)
				writer.writeBytes(value.unknownFields)
			}

			// The reverse writer fills its buffer from the end, so the steps run in the opposite
			// order: writing unknownFields first here places them last in the output, matching the
			// forward encode byte for byte.
			override fun encode(writer: ReverseProtoWriter, `value`: GetRoomStateResponse): Unit {
				writer.writeBytes(value.unknownFields)
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.pinnedPeerIds)
				ProtoAdapter.STRING.encodeWithTag(writer, 7, value.recorderParticipantId)
				ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.isRecording)
				if (value.currentPeerId != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.currentPeerId)
				if (value.roomName != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.roomName)
				if (value.roomUuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.roomUuid)
				if (value.lockedMode != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.lockedMode)
				if (value.displayTitle != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.displayTitle)
			}

			// Locals start at proto3 defaults so that absent tags keep them; if a singular tag
			// repeats, the last occurrence wins, while each tag-8 occurrence appends one pinned
			// ID.
			override fun decode(reader: ProtoReader): GetRoomStateResponse {
				var displayTitle: String = ""
				var lockedMode: Boolean = false
				var roomUuid: String = ""
				var roomName: String = ""
				var currentPeerId: String = ""
				var isRecording: Boolean? = null
				var recorderParticipantId: String? = null
				val pinnedPeerIds = mutableListOf<String>()
				// forEachTag visits every field and returns the bytes collected by
				// readUnknownField, so tags this adapter does not know survive into unknownFields
				// and are re-emitted on encode.
				val unknownFields = reader.forEachTag { tag ->
							when (tag) {
								1 -> displayTitle = ProtoAdapter.STRING.decode(reader)
								2 -> lockedMode = ProtoAdapter.BOOL.decode(reader)
								3 -> roomUuid = ProtoAdapter.STRING.decode(reader)
								4 -> roomName = ProtoAdapter.STRING.decode(reader)
								5 -> currentPeerId = ProtoAdapter.STRING.decode(reader)
								6 -> isRecording = ProtoAdapter.BOOL.decode(reader)
								7 -> recorderParticipantId = ProtoAdapter.STRING.decode(reader)
								8 -> pinnedPeerIds.add(ProtoAdapter.STRING.decode(reader))
								else -> reader.readUnknownField(tag)
							}
						}
				return GetRoomStateResponse(
						display_title = displayTitle,
						lockedMode = lockedMode,
						room_uuid = roomUuid,
						room_name = roomName,
						current_peer_id = currentPeerId,
						isRecording = isRecording,
						recorderParticipantId = recorderParticipantId,
						pinned_peer_ids = pinnedPeerIds,
						unknownFields = unknownFields
				)
			}

			// Returns a copy with every declared field unchanged, dropping only the preserved
			// unknown bytes.
			override fun redact(`value`: GetRoomStateResponse): GetRoomStateResponse = GetRoomStateResponse(
						display_title = value.displayTitle,
						lockedMode = value.lockedMode,
						room_uuid = value.roomUuid,
						room_name = value.roomName,
						current_peer_id = value.currentPeerId,
						isRecording = value.isRecording,
						recorderParticipantId = value.recorderParticipantId,
						pinned_peer_ids = value.pinnedPeerIds,
						unknownFields = okio.ByteString.EMPTY
					)
		}
	}
}
