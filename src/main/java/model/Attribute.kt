package model

/**
 * A user attribute: its name, its value and the kind of attribute it is.
 */
data class Attribute(
    val name: String,
    val value: Any,
    val type: AttributeType,
)
