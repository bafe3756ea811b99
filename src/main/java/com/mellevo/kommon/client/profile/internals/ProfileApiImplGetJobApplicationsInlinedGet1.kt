package com.mellevo.kommon.client.profile.internals

import com.mellevo.kommon.model.profile.JobApplication
import io.ktor.client.call.TypeBase

/**
 * The subclass keeps the full List<JobApplication> type, element type included, available at
 * runtime.
 */
class ProfileApiImplGetJobApplicationsInlinedGet1 : TypeBase<List<JobApplication>>()
