package com.mellevo.android.model

/**
 * Builds the Algolia filter matching the given object ID.
 */
internal object AlgoliaQueryObjectId : (String) -> String {
	/**
	 * For example, object ID "abc" yields the filter "objectID:abc".
	 */
	override fun invoke(objectId: String) = "objectID:$objectId"
}
