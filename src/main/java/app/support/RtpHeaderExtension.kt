/*
 * Describes one RTP header extension for JSON serialization; remoteId defaults to localId, and
 * decoding also accepts the preferredId and preferredEncrypt key names.
 */
package app.support

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@Serializable
class RtpHeaderExtension(
    val kind: MediaType,
    val uri: String,
    @JsonNames("preferredId")
    val localId: Int,
    val remoteId: Int = localId,
    @JsonNames("preferredEncrypt")
    val encrypted: Boolean = false,
    var direction: Direction = Direction.SendRecv,
)
