/*
 * Parcelable contract built from a JobContract, where both the id and the short title are
 * required.
 */
package com.mellevo.android.model

import android.os.Parcelable
import com.mellevo.kommon.model.job.JobContract
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Contract(
        val id: String,
        val name: String
) : Parcelable {
    companion object {
        /**
         * A contract without a short title throws ModelError.
         */
        fun of(contract: JobContract) = Contract(
                modelRequired(contract, JobContract::id),
                modelRequired(contract, JobContract::titleShort)
        )
    }
}
