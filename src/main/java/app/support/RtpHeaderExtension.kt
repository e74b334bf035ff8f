package app.support

class RtpHeaderExtension(
    val kind: MediaType,
    val uri: String,
    val localId: Int,
    val remoteId: Int,
    val encrypted: Boolean,
    var direction: Direction,
)
