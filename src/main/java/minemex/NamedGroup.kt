package minemex

/**
 * A codec by name, with the extra fmtp parameters to add to it.
 */
class NamedGroup(
    val name: String,
    val labels: List<String>?,
)
