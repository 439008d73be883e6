package com.evrato.idphoto.bean

/**
 * One page of a paged answer: {"records": [...], "total": 12, "size": 20, "current": 1, "pages": 1}.
 */
data class PageData<T>(
    val records: List<T> = emptyList(),
    val total: Long = 0,
    val size: Int = 0,
    val current: Int = 0,
    val pages: Int = 0,
) {
    val page: Page
        get() = Page(current, size, total, pages)
}
