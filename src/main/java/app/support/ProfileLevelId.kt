/*
 * Immutable holder for a profile idc, a BitMaskMatcher and a level.
 */
package app.support

class ProfileLevelId(val profileIdc: Int, val profile_iop: BitMaskMatcher, val level: Int)
