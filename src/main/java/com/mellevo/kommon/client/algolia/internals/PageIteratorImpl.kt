/*
 * Base for concrete paging: subclasses only fetch a single page, and this class tracks the next
 * page to ask for and the page count from the last answer.
 */
package com.mellevo.kommon.client.algolia.internals

import com.mellevo.kommon.client.algolia.PageIterator

/**
 * Fetches page 0, then each following page until the last page that the server reported.
 */
internal abstract class PageIteratorImpl<T> : PageIterator<T> {
    private var nextPage = 0
    private var nbPages: Int? = null

    abstract suspend fun get(page: Int): PageIterator.Page<T>

    /**
     * Before the first answer the page count is unknown, so hasNext is true. With nbPages 3 it
     * stays true after pages 0 and 1, and turns false once page 2 is read.
     */
    override fun hasNext(): Boolean = nbPages.let { it == null || nextPage < it }

    override suspend fun next(): PageIterator.Page<T> {
        if (!hasNext()) throw NoSuchElementException("No page after page ${nextPage - 1}")
        return get(nextPage).also {
            // The next page follows the page the server returned, not the page that was requested.
            nextPage = it.page + 1
            nbPages = it.nbPages
        }
    }
}
