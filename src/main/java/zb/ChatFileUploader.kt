/*
 * Uploads chat files and returns either the link or a failure reason; ChatController.setRoomUuid
 * passes the room uuid through setUuid.
 */
package zb

import app.media2.PlatformFile

interface ChatFileUploader {
    suspend fun uploadFile(file: PlatformFile): UploadResult

    fun setUuid(uuid: String)
}

sealed class UploadResult {
    data class Success(val url: String) : UploadResult()

    data class Failure(val reason: String) : UploadResult()
}
