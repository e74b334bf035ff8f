package app.messaging

import com.google.firebase.messaging.RemoteMessage

/**
 * Implementations receive each incoming remote message as a RemoteMessage value.
 */
interface MessageListener {
    fun onRemoteMessage(remoteMessage: RemoteMessage)
}
