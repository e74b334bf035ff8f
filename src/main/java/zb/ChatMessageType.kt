/*
 * Assigns each chat message kind an integer code: text 0, image 1, file 2.
 */
package zb

enum class ChatMessageType(val code: Int) {
    TEXT(code = 0),
    IMAGE(code = 1),
    FILE(code = 2),
}
