/*
 * Holds a paged grid's position as page count, current page and whether moving forward or back is
 * possible, and pageMap turns it into a string-keyed map.
 */
package controllers

data class GridInfo(
    val pageCount: Int,
    val currentPageNumber: Int,
    val isNextPagePossible: Boolean,
    val isPreviousPagePossible: Boolean,
) {
    /**
     * Keys equal the property names, and each call builds a new HashMap with boxed values.
     */
    fun pageMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["pageCount"] = pageCount
        map["currentPageNumber"] = currentPageNumber
        map["isNextPagePossible"] = isNextPagePossible
        map["isPreviousPagePossible"] = isPreviousPagePossible
        return map
    }
}
