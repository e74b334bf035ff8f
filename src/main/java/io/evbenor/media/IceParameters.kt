package io.evbenor.media

import kotlinx.serialization.Serializable

/**
 * The remote ICE credentials of a transport.
 */
@Serializable
class IceParameters(val usernameFragment: String, val password: String, val iceLite: Boolean = false)
