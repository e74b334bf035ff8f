/*
 * Error codes of the chat features, 3000 to 3004, each with the default message that MeetingError
 * takes as its description when none is given.
 */
package app.util2

/** Codes of the errors the features (chat) return through [SdkError]. */
enum class SdkErrorCode(val code: Int, val message: String) {
    Chat_Not_Supported(
        code = 3000,
        message = "Chat is not supported in this meeting"
    ),
    Chat_Files_Not_Supported(
        code = 3001,
        message = "Files in chat are not supported in this meeting"
    ),
    Chat_Permission_Denied(
        code = 3002,
        message = "Chat permission is not given"
    ),
    Chat_Message_Empty(
        code = 3003,
        message = "Chat message is empty"
    ),
    Chat_File_Upload_Failed(
        code = 3004,
        message = "Failed to upload the chat file"
    ),
    /**
     * Ends the entry list; any members would go after it.
     */
    ;
}
