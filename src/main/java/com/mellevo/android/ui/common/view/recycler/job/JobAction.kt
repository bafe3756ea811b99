/*
 * Binds one job to a callback, so it can run later as a no-argument function.
 */
package com.mellevo.android.ui.common.view.recycler.job

import com.mellevo.android.model.Job

class JobAction(
    private val callback: (Job) -> Unit,
    private val job: Job
) : () -> Unit {

    override fun invoke() {
        callback.invoke(job)
    }

}
