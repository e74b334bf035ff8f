/*
 * Uploads a chat file in two steps. It first asks PresignedUrlApiService for a put and get URL
 * pair for the file name and current room. It then sends the file content with an HTTP PUT to the
 * put URL and, on status 200, returns the get URL as the file's location. The room UUID can be
 * replaced later through setUuid. A null or blank room ends the upload early with a failure.
 */
package zb

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import app.evbenor.presign.PresignedUrlApiService
import dyte.observability.Logger
import app.util2.Result
import app.util2.Result.Failure
import app.util2.Result.Success
import app.media2.PlatformFile

internal class DefaultChatFileUploader(
    private var roomUUID: String?,
    private val presignedUrlApiService: PresignedUrlApiService,
) : ChatFileUploader {

    /**
     * Created lazily, so no HTTP client is built until the first upload gets past the presign
     * step.
     */
    private val httpClient by lazy {
        HttpClient {
            install(ContentNegotiation) {
                json(
                    Json {
                        prettyPrint = true
                        isLenient = true
                        ignoreUnknownKeys = true
                    },
                )
            }
            install(HttpTimeout) {
                requestTimeoutMillis = TIMEOUT
                connectTimeoutMillis = TIMEOUT
                socketTimeoutMillis = TIMEOUT
            }
        }
    }

    /**
     * Succeeds only when both URLs are non-blank; a null response, null data or any blank location
     * gives Failure.
     */
    private suspend fun getPresignedUrls(fileName: String, roomUUID: String): Result<FilePresignedUrls, String> {
        if (roomUUID.isBlank()) {
            return Failure("roomUUID is blank")
        }
        val presignedUrls = presignedUrlApiService.getPresignedUrl(fileName, roomUUID)?.data
        val put = presignedUrls?.putLocation
        val get = presignedUrls?.getLocation
        return if (put.isNullOrBlank() || get.isNullOrBlank()) {
            Failure("invalid presignedUrls")
        } else {
            Success(FilePresignedUrls(put, get))
        }
    }

    override fun setUuid(uuid: String) {
        roomUUID = uuid
    }

    /**
     * Exceptions from the presign call or the PUT, such as timeouts, are not caught here and reach
     * the caller.
     */
    override suspend fun uploadFile(file: PlatformFile): UploadResult {
        // The var is read once into a local so the whole upload uses one room value even if
        // setUuid runs meanwhile.
        val currentRoomUUID =
            roomUUID ?: return UploadResult.Failure("roomUUID is null")
        val filePresignedUrl = getPresignedUrls(file.name, currentRoomUUID)
        val presignedUrl = when (filePresignedUrl) {
            is Success -> {
                filePresignedUrl.value
            }

            is Failure -> {
                Logger.warn("ChatFileUploader::uploadFile::received invalid presigned urls")
                // The specific presign error text is dropped and the caller only sees a generic
                // message.
                return UploadResult.Failure("Failed to upload file")
            }
        }

        val response = httpClient.put(presignedUrl.putLocation) {
            // The Content-Type header is set only when the file has a non-blank mime type;
            // otherwise none is sent explicitly.
            if (!file.mimeType.isNullOrBlank()) {
                header(HttpHeaders.ContentType, file.mimeType)
            }
            setBody(file.content)
        }
        // Only exactly 200 counts as success, so a 201 or 204 returns Failure ending in "status
        // code: 201" or "204".
        return if (response.status.value != HttpStatusCode.OK.value) {
            UploadResult.Failure("Failed to upload file, status code: ${response.status.value}")
        } else {
            UploadResult.Success(presignedUrl.getLocation)
        }
    }

    private data class FilePresignedUrls(
        val putLocation: String,
        val getLocation: String,
    )

    companion object {
        /**
         * 30,000 ms, or 30 seconds, used separately for the request, connect and socket timeouts.
         */
        private const val TIMEOUT = 30_000L
    }
}
