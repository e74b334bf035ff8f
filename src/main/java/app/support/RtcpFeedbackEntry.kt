package app.support

/**
 * One RTP header extension of RTP parameters: its uri and the id it is sent with.
 */
class RtcpFeedbackEntry(val uri: String, val id: Int, val encrypt: Boolean = false)
