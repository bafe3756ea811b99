package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.model.profile.Profile
import io.ktor.client.call.TypeBase

/**
 * The subclass keeps the Profile type argument available at runtime for deserializing the body.
 */
class ProfileApiImplGetCurrentProfileInlinedGet1 : TypeBase<Profile>()
