/*
 * Kinds an Attribute can have; DEVICE is the only one.
 */
package model

enum class AttributeType {
    DEVICE,
}
