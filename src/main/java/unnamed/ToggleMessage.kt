/*
 * Wraps one optional enable flag for the codec as a one-item list; decode reads index 0, needing a
 * non-empty list.
 */
package unnamed

data class ToggleMessage(
  val enable: kotlin.Boolean? = null
) {
  fun toList(): List<Any?> {
    return listOf(enable)
  }
  companion object {
    fun decode(list: List<Any>): ToggleMessage {
      val enable = list[0] as kotlin.Boolean?
      return ToggleMessage(enable)
    }
  }
  override fun toString(): String {
    return "ToggleMessage(enable=$enable)"
  }
}
