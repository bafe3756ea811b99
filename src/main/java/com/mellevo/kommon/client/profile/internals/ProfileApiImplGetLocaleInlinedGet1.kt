package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.client.profile.internals.model.GetLocaleResponse
import io.ktor.client.call.TypeBase

/**
 * The subclass keeps the GetLocaleResponse type argument available at runtime for deserialization.
 */
class ProfileApiImplGetLocaleInlinedGet1 : TypeBase<GetLocaleResponse>()
