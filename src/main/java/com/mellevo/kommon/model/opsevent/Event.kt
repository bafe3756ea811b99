/*
 * Describes an event that kotlinx.serialization can decode, with dates handled by
 * OffsetDateSerializer, and that Android components can pass to each other as a Parcelable. Each
 * nested value type writes and reads its own fields. Event.writeToParcel writes those nested
 * values inline, and Event.Creator reads everything back in exactly the same order. Each nullable
 * nested object or list is preceded by an int flag (1 present, 0 absent), and each list also by
 * its size. Any change to the write order must be made to the read order as well, or every later
 * field is read from the wrong position.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcel
import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import com.mellevo.kommon.model.place.Location
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    val address: String? = null,
    val bannerFileId: String? = null,
    val id: String,
    val location: Location,
    val name: String,
    @Serializable(with = OffsetDateSerializer::class)
    val scheduleEnd: Date,
    @Serializable(with = OffsetDateSerializer::class)
    val scheduleStart: Date,
    val status: EventStatus,
    val thumbnailFileId: String? = null,
    val type: EventType,
    val fullJobs: List<Job>? = null,
    val teamMembers: List<String>? = null,
    val candidateGuideFileId: String? = null,
    val lateAttendantsReminder: LateAttendantsReminder? = null,
    val welcomeImageFileId: String? = null,
    val criterias: List<EventCriteria>? = null,
    val timer: TimerConfiguration? = null
) : Parcelable {

    @Serializable
    data class Job(
        val name: String,
        val domain: String?,
        val experience: String?,
        val degree: String?,
        val contract: String?,
        val city: String?
    ) : Parcelable {
        /**
         * Reads the six strings in the order writeToParcel wrote them. Only name is asserted
         * non-null, which holds because its type lets no null be written.
         */
        class Creator : Parcelable.Creator<Job> {
            override fun createFromParcel(parcel: Parcel): Job {
                return Job(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Job?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Job> = Creator()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(domain)
            parcel.writeString(experience)
            parcel.writeString(degree)
            parcel.writeString(contract)
            parcel.writeString(city)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    @Serializable
    data class LateAttendantsReminder(
        val tasUserId: String,
        @Serializable(with = OffsetDateSerializer::class)
        val date: Date
    ) : Parcelable {
        class Creator : Parcelable.Creator<LateAttendantsReminder> {
            override fun createFromParcel(parcel: Parcel): LateAttendantsReminder {
                // The date was written with writeParcelable, which records its class, so reading
                // it needs a class loader. Both values are asserted non-null because their types
                // are non-null.
                return LateAttendantsReminder(parcel.readString()!!, parcel.readParcelable(LateAttendantsReminder::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<LateAttendantsReminder?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LateAttendantsReminder> = Creator()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tasUserId)
            parcel.writeParcelable(date, flags)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * Status is checked first, then type, so a DRAFT event is never public whatever its type. Any
     * status other than ARCHIVED, DRAFT and UNKNOWN, combined with any type other than
     * EVENEMENT_PRIVE and UNKNOWN, gives true.
     */
    fun isPublic(): Boolean {
        if (status == EventStatus.ARCHIVED || status == EventStatus.DRAFT || status == EventStatus.UNKNOWN) {
            return false
        }
        if (type == EventType.EVENEMENT_PRIVE || type == EventType.UNKNOWN) {
            return false
        }
        return true
    }

    @Serializable
    data class EventCriteria(
        val name: String,
        val criterias: List<String>
    ) : Parcelable {
        class Creator : Parcelable.Creator<EventCriteria> {
            override fun createFromParcel(parcel: Parcel): EventCriteria {
                // createStringArrayList pairs with writeStringList. The result is asserted
                // non-null because criterias can never be null when it is written.
                return EventCriteria(
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<EventCriteria?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EventCriteria> = Creator()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeStringList(criterias)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    @Serializable
    data class TimerConfiguration(
        val interviewDuration: Int,
        val interviewDebriefingDuration: Int
    ) : Parcelable {
        class Creator : Parcelable.Creator<TimerConfiguration> {
            override fun createFromParcel(parcel: Parcel): TimerConfiguration {
                // The two ints come back in write order: interviewDuration first, then
                // interviewDebriefingDuration.
                return TimerConfiguration(
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<TimerConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TimerConfiguration> = Creator()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(interviewDuration)
            parcel.writeInt(interviewDebriefingDuration)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    class Creator : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            // The arguments are positional, so each read must line up with both the constructor's
            // parameter order and the write order in writeToParcel.
            return Event(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readParcelable(Event::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readParcelable(Event::class.java.classLoader)!!,
                parcel.readParcelable(Event::class.java.classLoader)!!,
                EventStatus.valueOf(parcel.readString()!!),
                parcel.readString(),
                EventType.valueOf(parcel.readString()!!),
                if (parcel.readInt() != 0) {
                    // List(n) reads the size once and then calls the Job creator n times. Jobs are
                    // written with writeToParcel directly rather than writeParcelable, so no class
                    // header precedes them and the creator is called directly.
                    List(parcel.readInt()) {
                        Job.CREATOR.createFromParcel(parcel)
                    }
                } else {
                    null
                },
                parcel.createStringArrayList(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // A flag of 1 is followed by the reminder's own fields, a user id string and
                    // then a parcelable date.
                    LateAttendantsReminder.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    List(parcel.readInt()) {
                        EventCriteria.CREATOR.createFromParcel(parcel)
                    }
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    TimerConfiguration.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = Creator()
    }

    /**
     * Every field is written in declaration order, and nullable nested values get a presence flag.
     * createFromParcel depends on this exact sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(address)
            writeString(bannerFileId)
            writeString(id)
            // Location and both dates go through writeParcelable, which stores the class name.
            // That is why the reader passes Event's class loader for them.
            writeParcelable(location, flags)
            writeString(name)
            writeParcelable(scheduleEnd, flags)
            writeParcelable(scheduleStart, flags)
            // Enums are stored by name and restored with valueOf. A name that the reading side's
            // enum lacks makes valueOf throw IllegalArgumentException.
            writeString(status.name)
            writeString(thumbnailFileId)
            writeString(type.name)
            // Two jobs produce 1, 2, then job one's fields, then job two's. An empty list writes
            // 1, 0 and reads back as an empty list, which stays distinct from null.
            if (fullJobs != null) {
                parcel.writeInt(1)
                parcel.writeInt(fullJobs.size)
                fullJobs.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else parcel.writeInt(0)
            // writeStringList writes -1 for a null list, and createStringArrayList on the reading
            // side turns -1 back into null, so teamMembers needs no extra flag.
            writeStringList(teamMembers)
            writeString(candidateGuideFileId)
            if (lateAttendantsReminder != null) {
                parcel.writeInt(1)
                lateAttendantsReminder.writeToParcel(parcel, 0)
            } else parcel.writeInt(0)
            writeString(welcomeImageFileId)
            // This uses the same flag, size and items layout as fullJobs. The reader's List(size)
            // block must match it.
            if (criterias != null) {
                parcel.writeInt(1)
                parcel.writeInt(criterias.size)
                criterias.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else parcel.writeInt(0)
            // This is the last value written. Anything added after it must also be read after the
            // TimerConfiguration branch in createFromParcel.
            if (timer != null) {
                parcel.writeInt(1)
                timer.writeToParcel(parcel, 0)
            } else parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because none of these values write file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
