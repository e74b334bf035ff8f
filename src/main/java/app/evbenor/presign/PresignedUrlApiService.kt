package app.evbenor.presign

import io.evbenor.core.network.models.PresignedUrlResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.coroutines.cancellation.CancellationException

internal class PresignedUrlApiService(private val baseUrl: String) : BaseHttpClient() {

    @Serializable
    @SerialName("io.evbenor.core.network.PresignedUrlApiService.PresignedUrlRequest2")
    private data class PresignedUrlRequest2(
        @SerialName("roomUUID")
        val roomUuid: String,
        @SerialName("filename")
        val filename: String?
    )

    /**
     * Retrieves a presigned upload URL from the API.
     *
     * This function makes an HTTP POST request to the path `/v1/meetings/genPreSignedUploadUrl`
     * at the given `baseUrl` to obtain a presigned URL for uploading a file
     * associated with a particular room.
     *
     * @param filename The name of the file for which the presigned URL is requested.
     * @param roomUuid The room UUID associated with the file.
     * @return A [PresignedUrlResponse] object containing the presigned URL and other information,
     *         or `null` if an error occurs during the request.  Possible errors include
     *         network issues, server errors, or invalid responses.
     */
    suspend fun getPresignedUrl(
        filename: String,
        roomUuid: String
    ): PresignedUrlResponse? {
        /**
         * Every exception other than cancellation becomes null, so callers cannot tell network, server and parsing
         * failures apart.
         */
        return try {
            client.post("$baseUrl/v1/meetings/genPreSignedUploadUrl") {
                // JSON content type makes the body be encoded as JSON.
                contentType(ContentType.Application.Json)
                // Arguments are positional in the data class order, room first, which is the
                // reverse of this method's parameters.
                setBody(PresignedUrlRequest2(roomUuid, filename))
            }.body<PresignedUrlResponse>()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
