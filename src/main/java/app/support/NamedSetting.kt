/*
 * Holds an optional flag, a mutable cname and an active switch defaulting to true.
 */
package app.support

class NamedSetting(
    val flag: Boolean? = null,
    var cname: String = "",
    val active: Boolean = true
)
