/*
 * Names the two indices the client can target, as enum constants.
 */
package com.mellevo.kommon.client.algolia.internals.model

internal enum class AlgoliaIndex {
    EVENT,
    JOBS
}
