/*
 * Holds a latitude and longitude, both starting at zero, readable but not settable outside.
 */
package geo

internal class GeoLocation {
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set

    override fun toString(): String = "GeoLocation(latitude=$latitude, longitude=$longitude)"
}
