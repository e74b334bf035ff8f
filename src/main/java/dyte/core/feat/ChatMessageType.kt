/*
 * Lists the three kinds of chat message content: text, image and file.
 */
package dyte.core.feat

enum class ChatMessageType {
    TEXT,
    IMAGE,
    FILE
}
