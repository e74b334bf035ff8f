/*
 * Holds the single UserMedia instance, UserMediaImpl, returned to UserMedia.DEFAULT.
 */
package io.evbenor.core.media

private val userMedia: UserMedia = io.evbenor.core.media.UserMediaImpl

internal fun getUserMedia(): UserMedia {
    return userMedia
}
