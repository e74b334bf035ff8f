package app.args

/** The event channel's sink the event senders write to: the same success(Any?) as ResultCallback. */
typealias EventSink = ResultCallback
