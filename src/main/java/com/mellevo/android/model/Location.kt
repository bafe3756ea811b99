/*
 * Holds a postal-style location with optional fields and converts it to and from the shared API
 * model, `ApiLocation`, through `toApi` and `of`. It also builds a display label and supports
 * Android `Parcel` transfer. `writeToParcel` and `CREATOR.createFromParcel` must read and write
 * fields in the same order. Each nullable `Int` or nested `GeoLocation` is preceded by a 1/0
 * presence flag.
 */
package com.mellevo.android.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import com.mellevo.kommon.model.place.GeoLocation as ApiGeoLocation
import com.mellevo.kommon.model.place.Location as ApiLocation

@Serializable
data class Location(
    val address: String?,
    val city: String?,
    val country: String?,
    val department: String?,
    val departmentCode: Int?,
    val location: GeoLocation?,
    val state: String?,
    val stateCode: String?,
    val zipCode: String?
) : Parcelable {
    /**
     * The label is computed on first read and then cached. City wins over department, which wins
     * over country. For example, city "Lyon", departmentCode 9 and country "France" give "Lyon
     * (09), France". If city, department and country are all null, the first read throws
     * `IllegalStateException`.
     */
    val longDisplayName: String by lazy {
        when {
            city != null -> "$city" + (if (departmentCode != null) String.format(" (%02d)", departmentCode) else "") + ", $country"
            department != null -> "$department, $country"
            country != null -> country
            else -> error("Invalid location: full of nulls")
        }
    }

    /**
     * Throws `NullPointerException` when country is null. departmentCode loses zero padding here,
     * so 9 becomes "9", not "09".
     */
    fun toApi(): ApiLocation = ApiLocation(
        address = address,
        city = city,
        country = country!!,
        department = department,
        departmentShort = departmentCode?.toString(),
        geo = location?.let { ApiGeoLocation(it.latitude, it.longitude) },
        state = state,
        stateShort = stateCode,
        zipCode = zipCode
    )

    override fun describeContents(): Int = 0
    /**
     * Field order here must match `createFromParcel` exactly, because `Parcel` reads are
     * positional. Any field added or reordered must change both methods together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(city)
        dest.writeString(country)
        dest.writeString(department)
        // A presence flag comes first so that a null code can be told apart from a real value on
        // read. The read side checks for 0 before reading the value.
        if (departmentCode != null) {
            dest.writeInt(1)
            dest.writeInt(departmentCode)
        } else {
            dest.writeInt(0)
        }
        if (location != null) {
            dest.writeInt(1)
            // The nested coordinates are written inline, as two doubles, rather than as a separate
            // parcelable. `GeoLocation.CREATOR` reads them back from the same position.
            location.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(state)
        dest.writeString(stateCode)
        dest.writeString(zipCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(parcel: Parcel): Location =
                Location(
                    address = parcel.readString(),
                    city = parcel.readString(),
                    country = parcel.readString(),
                    department = parcel.readString(),
                    departmentCode = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    },
                    location = if (parcel.readInt() == 0) {
                        null
                    } else {
                        GeoLocation.CREATOR.createFromParcel(parcel)
                    },
                    state = parcel.readString(),
                    stateCode = parcel.readString(),
                    zipCode = parcel.readString()
                )

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }

        /**
         * departmentShort is parsed with `toIntOrNull`, so "09" becomes 9 and a non-numeric code
         * such as "2A" becomes null.
         */
        fun of(location: ApiLocation): Location =
            Location(
                address = location.address,
                city = location.city,
                country = location.country,
                department = location.department,
                departmentCode = location.departmentShort?.toIntOrNull(),
                location = location.geo?.let { GeoLocation(it.latitude, it.longitude) },
                state = location.state,
                stateCode = location.stateShort,
                zipCode = location.zipCode
            )
    }

    @Serializable
    data class GeoLocation(val latitude: Double, val longitude: Double) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeDouble(latitude)
            dest.writeDouble(longitude)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GeoLocation> = object : Parcelable.Creator<GeoLocation> {
                override fun createFromParcel(parcel: Parcel): GeoLocation =
                    GeoLocation(
                        latitude = parcel.readDouble(),
                        longitude = parcel.readDouble()
                    )

                override fun newArray(size: Int): Array<GeoLocation?> = arrayOfNulls(size)
            }
        }
    }
}
