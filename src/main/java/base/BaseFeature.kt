package base

import meeting.listener.MeetingEventListener

/**
 * Base of the feature objects handed to the app: they take the app's listeners.
 */
abstract class BaseFeature<T : MeetingEventListener> : EventEmitter<T>()
