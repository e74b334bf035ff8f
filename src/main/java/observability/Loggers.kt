/*
 * Every logger name here is an alias of RemoteLogger.
 */
package observability

typealias Logger = RemoteLogger
typealias CoreLogger = RemoteLogger
typealias AppLogger = RemoteLogger
typealias SdkLogger = RemoteLogger
typealias MeetingLogger = RemoteLogger
