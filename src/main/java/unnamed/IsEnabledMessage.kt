/*
 * Wraps one optional flag, converted to and from a one-item list; decode reads index 0, so the
 * list must be non-empty.
 */
package unnamed

data class IsEnabledMessage(
  val enabled: kotlin.Boolean? = null
) {
  fun toList(): List<Any?> {
    return listOf(enabled)
  }
  companion object {
    fun decode(list: List<Any>): IsEnabledMessage {
      val enabled = list[0] as kotlin.Boolean?
      return IsEnabledMessage(enabled)
    }
  }
}
