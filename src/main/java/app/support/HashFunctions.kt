package app.support

/**
 * The H264 profiles the profile-level-id rules name.
 */
object HashFunctions {
    fun constrainedBaselineProfile() = 1
    fun baselineProfile() = 2
    fun mainProfile() = 3
    fun constrainedHighProfile() = 4
    fun highProfile() = 5
}
