package com.evrato.idphoto.bean

/**
 * Paging position of a list: current page (1 is the first), page size, and the server's total and
 * page count.
 */
data class Page(
    val current: Int = 0,
    val size: Int = 20,
    val total: Long = 0,
    val pages: Int = 0,
) {
    fun next(): Page = copy(current = current + 1)

    fun refresh(): Page = Page(1, size)

    /** The page before this one (after a failed next()). */
    fun last(): Page = copy(current = current - 1)

    fun hasMore(): Boolean = current < pages
}
