/*
 * Keeps a fixed table that pairs profile ids and bit patterns with profiles, and exposes it
 * read-only through getRules.
 */
package app.support

// Each entry: profile id, constraint-bit pattern ('x' matches any bit) and the resulting profile.
private val profileRules = listOf(
    ProfileLevelId(66, BitMaskMatcher("x1xx0000"), HashFunctions.constrainedBaselineProfile()),
    ProfileLevelId(77, BitMaskMatcher("1xxx0000"), HashFunctions.constrainedBaselineProfile()),
    ProfileLevelId(88, BitMaskMatcher("11xx0000"), HashFunctions.constrainedBaselineProfile()),
    ProfileLevelId(66, BitMaskMatcher("x0xx0000"), HashFunctions.baselineProfile()),
    ProfileLevelId(88, BitMaskMatcher("10xx0000"), HashFunctions.baselineProfile()),
    ProfileLevelId(77, BitMaskMatcher("0x0x0000"), HashFunctions.mainProfile()),
    ProfileLevelId(100, BitMaskMatcher("00000000"), HashFunctions.highProfile()),
    ProfileLevelId(100, BitMaskMatcher("00001100"), HashFunctions.constrainedHighProfile())
)

/**
 * Returns the same shared list on each call, in declaration order, so id 66's 'x1xx0000' entry
 * comes before its 'x0xx0000' one.
 */
fun getRules(): List<ProfileLevelId> = profileRules
