package app.messaging

import com.google.firebase.messaging.q0_2

/**
 * Implementations receive each incoming remote message as a q0_2 value.
 */
interface MessageListener {
    fun onRemoteMessage(remoteMessage: q0_2)
}
