/*
 * Pairs a MediaPermission type with a granted flag; equality and hashCode both use the two fields,
 * so the same type with different grant states compares unequal.
 */
package controllers

internal class Permission(val type: MediaPermission, private var granted: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Permission) return false

        if (type != other.type) return false
        return granted == other.granted
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + granted.hashCode()
        return result
    }

    override fun toString(): String {
        return "Permission(type=$type, isGranted=$granted)"
    }

}
