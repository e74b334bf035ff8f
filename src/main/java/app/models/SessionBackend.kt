/*
 * Lists the two backend choices a session can run on.
 */
package app.models

enum class SessionBackend {
    MEDIA_SOUP,
    HIVE,
}
