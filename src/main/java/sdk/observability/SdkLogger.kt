/*
 * SdkLogger here is just another name for RemoteLogger.
 */
package sdk.observability

typealias SdkLogger = observability.RemoteLogger
