/*
 * Both names alias observability.RemoteLogger, so either can be used.
 */
package dyte.observability

typealias DyteLogger = observability.RemoteLogger
typealias Logger = observability.RemoteLogger
