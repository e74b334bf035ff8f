/*
 * Serializable record of a client device's browser, operating system, engine, CPU count, memory
 * and WebGL support; the SerialName fixes its serialized type name apart from the Kotlin class
 * name.
 */
package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * osName, osVersionName, cpus and memory have no defaults, so every construction must pass them;
 * memory must be given explicitly even when it is null.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.DeviceInfo")
data class DeviceInfo(
    var isMobile: Boolean = true,
    val browserName: String? = null,
    val browserVersion: String? = null,
    var osName: String,
    var osVersionName: String,
    val engineName: String? = null,
    var userAgent: String? = null,
    var cpus: Int,
    var memory: Long?,
    val webGLSupport: Int? = null,
)
