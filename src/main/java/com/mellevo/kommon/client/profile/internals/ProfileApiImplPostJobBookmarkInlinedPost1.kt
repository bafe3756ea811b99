package com.mellevo.kommon.client.profile.internals

import io.ktor.client.call.TypeBase

/**
 * The subclass keeps the Unit type argument available at runtime for reading the response.
 */
class ProfileApiImplPostJobBookmarkInlinedPost1 : TypeBase<Unit>()
