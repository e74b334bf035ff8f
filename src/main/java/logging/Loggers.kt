/*
 * Logger and CoreLogger are both names for observability.RemoteLogger.
 */
package logging

typealias Logger = observability.RemoteLogger
typealias CoreLogger = observability.RemoteLogger
