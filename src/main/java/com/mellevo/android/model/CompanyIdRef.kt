/*
 * Module-internal property reference to JobCompany.id, passable as a getter function.
 */
package com.mellevo.android.model

import com.mellevo.kommon.model.job.JobCompany

internal val companyIdRef = JobCompany::id
