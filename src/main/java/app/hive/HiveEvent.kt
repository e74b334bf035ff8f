package app.hive

/**
 * For "newtransport", data is the newly created HiveTransport.
 */
class HiveEvent(
  /** Event name */
  val eventName: String,

  /** Event data. */
  val data: Any? = null
) {
}
