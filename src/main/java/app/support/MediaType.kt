/*
 * Enumerates audio, video and data media kinds, mapping each to a lowercase wire name used by
 * MediaTypeSerializer.
 */
package app.support

import kotlinx.serialization.Serializable

@Serializable(with = MediaTypeSerializer::class)
enum class MediaType {
    RTCRtpMediaTypeAudio,
    RTCRtpMediaTypeVideo,
    RTCRtpMediaTypeData;

    companion object {
        private val valuesByName = mapOf("audio" to RTCRtpMediaTypeAudio, "video" to RTCRtpMediaTypeVideo, "data" to RTCRtpMediaTypeData)
        val namesByValue = mapOf(RTCRtpMediaTypeAudio to "audio", RTCRtpMediaTypeVideo to "video", RTCRtpMediaTypeData to "data")

        /**
         * Lowercases with the root locale first, so "Video" gives RTCRtpMediaTypeVideo; unknown
         * names throw IllegalArgumentException.
         */
        fun fromName(i: String): MediaType = requireNotNull(valuesByName[i.lowercase(java.util.Locale.ROOT)])
        /**
         * A null argument finds no entry and throws.
         */
        fun toName(m: MediaType?): String = requireNotNull(namesByValue[m])
    }
}
