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
         * Both values are cast to String, so a non-String result throws ClassCastException.
         */
        fun of(contract: JobContract) = Contract(
                modelRequired(contract, JobContract::id) as String,
                modelRequired(contract, JobContract::titleShort) as String
        )
    }
}
