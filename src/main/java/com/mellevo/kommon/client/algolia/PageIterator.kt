/*
 * Lazy paging over search results, plus mapAll. mapAll wraps an iterator so that each fetched
 * page's data is transformed, while the page index, page count and hit count pass through
 * unchanged.
 */
package com.mellevo.kommon.client.algolia

/**
 * Pages of search results, fetched one at a time; hasNext is true before the first page.
 */
interface PageIterator<T> {
    fun hasNext(): Boolean

    suspend fun next(): Page<T>

    /**
     * One page of results: page is its 0-based index, expectedCount the total number of hits.
     */
    class Page<T>(val data: List<T>, val page: Int, val nbPages: Int, val expectedCount: Int)
}

/**
 * Maps the data of each page as it is fetched; paging and counts are those of this iterator.
 */
fun <T, R> PageIterator<T>.mapAll(transform: suspend (List<T>) -> List<R>): PageIterator<R> {
    // origin names the receiver, because this inside the object expression would refer to the
    // wrapper itself.
    val origin = this
    return object : PageIterator<R> {
        override fun hasNext() = origin.hasNext()

        override suspend fun next() = origin.next().let {
            PageIterator.Page(transform(it.data), it.page, it.nbPages, it.expectedCount)
        }
    }
}
