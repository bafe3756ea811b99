package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.model.profile.JobBookmark
import io.ktor.client.call.TypeBase

/**
 * The subclass keeps the full List<JobBookmark> type, element type included, available at runtime.
 */
class ProfileApiImplGetJobBookmarksInlinedGet1 : TypeBase<List<JobBookmark>>()
