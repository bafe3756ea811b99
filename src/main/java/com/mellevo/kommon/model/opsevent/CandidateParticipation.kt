/*
 * Models one candidate's participation in an event and carries it in two formats:
 * kotlinx.serialization and Android Parcel. The participation holds answers, comments, contact
 * actions, consents, on-day status changes, recruiter reviews and SMS messages. For serialization,
 * dates go through OffsetDateSerializer and the two status enums go through their lowercase value
 * strings. For Parcel, each type's writeToParcel and its CREATOR.createFromParcel must write and
 * read fields in the same order, because a Parcel carries no field names. The outer class writes
 * each list as a count followed by its elements, and writes each nullable nested value behind a
 * presence int. The enums parcel by constant name but serialize by value string, so the two
 * formats carry different text for the same status.
 */
package com.mellevo.kommon.model.opsevent

import android.os.Parcel
import android.os.Parcelable
import com.mellevo.kommon.date.Date
import com.mellevo.kommon.date.OffsetDateSerializer
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.Serializer
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.withName

/**
 * writeToParcel and createFromParcel follow this constructor order. A new property must be added
 * at the same position in both methods, or every later field is read from the wrong bytes.
 */
@Serializable
data class CandidateParticipation(
        val answers: List<Answer>,
        val comments: List<Comment>,
        val contactActions: List<Actions>,
        val eventId: String,
        val firstName: String?,
        val id: String,
        val imageConsent: ImageConsent?,
        val jobsIds: List<String>,
        val lastName: String?,
        val mail: String?,
        val onDayStatuses: List<OnDayStatusChange>,
        val phone: String?,
        val recruitersReview: List<RecruiterReview>,
        val rejectedReason: String?,
        val resumeFileId: String?,
        val rightsConsent: Boolean?,
        val smsList: List<Sms>?,
        val statusCandidate: CandidateStatus,
        val statusParticipation: ParticipationStatus
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CandidateParticipation> = object : Parcelable.Creator<CandidateParticipation> {
            // Reads fields strictly in the order writeToParcel wrote them. Any skipped or extra
            // read shifts every later value.
            override fun createFromParcel(source: Parcel): CandidateParticipation {
                // Each list is a count int followed by that many inline elements, each read
                // through its own CREATOR. For example, two answers arrive as 2, then two Answer
                // records. A count of 0 yields an empty list.
                val answers = mutableListOf<Answer>().apply { repeat(source.readInt()) { add(Answer.CREATOR.createFromParcel(source)) } }
                val comments = mutableListOf<Comment>().apply { repeat(source.readInt()) { add(Comment.CREATOR.createFromParcel(source)) } }
                val contactActions = mutableListOf<Actions>().apply { repeat(source.readInt()) { add(Actions.CREATOR.createFromParcel(source)) } }
                val eventId = source.readString()
                val firstName = source.readString()
                val id = source.readString()
                // Reads the presence flag written before imageConsent. 0 means null and nothing
                // else follows; any other value means an ImageConsent record follows.
                val imageConsent: ImageConsent? = if (source.readInt() != 0) {
                    ImageConsent.CREATOR.createFromParcel(source)
                } else null
                // Pairs with writeStringList at the write side, which stores its own count, so no
                // separate size int is read here.
                val jobsIds = source.createStringArrayList()
                val lastName = source.readString()
                val mail = source.readString()
                val onDayStatuses = mutableListOf<OnDayStatusChange>().apply { repeat(source.readInt()) { add(OnDayStatusChange.CREATOR.createFromParcel(source)) } }
                val phone = source.readString()
                val recruitersReview = mutableListOf<RecruiterReview>().apply { repeat(source.readInt()) { add(RecruiterReview.CREATOR.createFromParcel(source)) } }
                val rejectedReason = source.readString()
                val resumeFileId = source.readString()
                // A nullable Boolean takes two ints: a presence flag, then the value. For example,
                // true arrives as 1, 1; false as 1, 0; null as a single 0.
                val rightsConsent: Boolean? = if (source.readInt() != 0) {
                    source.readInt() != 0
                } else null
                // A nullable list takes a presence flag, then a count, then the elements. This
                // keeps null and empty apart: null is 0, while an empty list is 1, 0.
                val smsList: MutableList<Sms>? = if (source.readInt() != 0) {
                    mutableListOf<Sms>().apply { repeat(source.readInt()) { add(Sms.CREATOR.createFromParcel(source)) } }
                } else null
                // Statuses are parcelled by enum constant name, not by their value string, so
                // valueOf matches what writeToParcel wrote. An unknown name makes valueOf throw
                // IllegalArgumentException.
                val statusCandidate = CandidateParticipation.CandidateStatus.valueOf(source.readString())
                val statusParticipation = ParticipationStatus.valueOf(source.readString())
                return CandidateParticipation(
                        answers,
                        comments,
                        contactActions,
                        eventId,
                        firstName,
                        id,
                        imageConsent,
                        jobsIds,
                        lastName,
                        mail,
                        onDayStatuses,
                        phone,
                        recruitersReview,
                        rejectedReason,
                        resumeFileId,
                        rightsConsent,
                        smsList,
                        statusCandidate,
                        statusParticipation
                )
            }

            // Required by Parcelable.Creator to allocate typed arrays when Parcel reads arrays of
            // this type.
            override fun newArray(size: Int): Array<CandidateParticipation?> = arrayOfNulls(size)
        }
    }

    /**
     * 0 declares that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int = 0

    /**
     * Nested elements are written inline with their own writeToParcel rather than writeParcelable.
     * No class name goes into the parcel, so createFromParcel must call the matching CREATOR
     * directly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.answers.size)
        answers.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(this.comments.size)
        comments.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(this.contactActions.size)
        contactActions.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(this.eventId)
        dest.writeString(this.firstName)
        dest.writeString(this.id)
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        if (this.imageConsent != null) {
            dest.writeInt(1)
            this.imageConsent.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeStringList(this.jobsIds)
        dest.writeString(this.lastName)
        dest.writeString(this.mail)
        dest.writeInt(this.onDayStatuses.size)
        onDayStatuses.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(this.phone)
        dest.writeInt(this.recruitersReview.size)
        recruitersReview.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(this.rejectedReason)
        dest.writeString(this.resumeFileId)
        // Writes the flag first and the value second, matching the two reads in createFromParcel.
        if (this.rightsConsent != null) {
            dest.writeInt(1)
            dest.writeInt(if (this.rightsConsent) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        // The count follows the presence flag only when the list exists, so the reader checks the
        // flag before reading a count.
        if (this.smsList != null) {
            dest.writeInt(1)
            dest.writeInt(this.smsList.size)
            smsList.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }
        // Writes the constant names, such as TO_MERGE, which valueOf reads back. The lowercase
        // value strings are used only by the kotlinx serializers below.
        dest.writeString(this.statusCandidate.name)
        dest.writeString(this.statusParticipation.name)
    }

    /**
     * Each constant's value is its text for kotlinx.serialization, while Parcel uses the constant
     * name. Renaming a constant changes the parcel text; changing a value changes the serialized
     * text.
     */
    enum class CandidateStatus(val value: String): Parcelable {
        ACTIVE("active"),
        BLACKLISTED("blacklisted"),
        MERGED("merged"),
        TO_MERGE("to_merge");

        override fun describeContents(): Int = 0


        /**
         * Writes the constant name as a single string, which Creator reads back with valueOf.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

        /**
         * Rebuilds a status parcelled on its own, as opposed to the name read inline by the outer
         * createFromParcel.
         */
        class Creator: Parcelable.Creator<CandidateStatus> {
            override fun createFromParcel(source: Parcel): CandidateStatus {
                return CandidateStatus.valueOf(source.readString())
            }

            override fun newArray(size: Int): Array<CandidateStatus?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The companion object serves two roles: it is the custom KSerializer for the enum, and it
         * holds the CREATOR the Parcel machinery looks up.
         */
        @Serializer(forClass = CandidateStatus::class)
        companion object : KSerializer<CandidateStatus> {

            @JvmField val CREATOR = Creator()

            /**
             * Describes the enum as a plain string, so it is encoded as one string value.
             */
            override val descriptor: SerialDescriptor = StringDescriptor.withName("CandidateParticipation.CandidateStatus")

            /**
             * Decodes a string and picks the constant whose value equals it exactly. singleOrNull
             * returns null when no constant matches, which leads to IllegalStateException. For
             * example, "to_merge" gives TO_MERGE, while "TO_MERGE" or "Active" throws.
             */
            override fun deserialize(decoder: Decoder): CandidateStatus {
                val value = StringSerializer.deserialize(decoder)
                return CandidateStatus.values().singleOrNull { it.value == value } ?: throw IllegalStateException("Unexpected value for CandidateParticipation.CandidateStatus: $value")
            }

            /**
             * Writes the value rather than the name, so TO_MERGE is encoded as "to_merge".
             */
            override fun serialize(encoder: Encoder, obj: CandidateStatus) {
                StringSerializer.serialize(encoder, obj.value)
            }

        }
    }

    /**
     * Follows the same scheme as CandidateStatus: the name is used for Parcel and the lowercase
     * value for kotlinx.serialization. For example, WAITING_RESUME is parcelled as
     * "WAITING_RESUME" and serialized as "waiting_resume".
     */
    enum class ParticipationStatus(val value: String): Parcelable {
        APPLIED("applied"),
        ATTENDED("attended"),
        CANCELED("canceled"),
        CONFIRMED("confirmed"),
        INVITED("invited"),
        REFUSED("refused"),
        REJECTED("rejected"),
        SELECTED("selected"),
        WAITING("waiting"),
        WAITING_RESUME("waiting_resume");

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

        class Creator: Parcelable.Creator<ParticipationStatus> {
            override fun createFromParcel(source: Parcel): ParticipationStatus {
                return ParticipationStatus.valueOf(source.readString())
            }

            override fun newArray(size: Int): Array<ParticipationStatus?> {
                return arrayOfNulls(size)
            }
        }

        @Serializer(forClass = ParticipationStatus::class)
        companion object : KSerializer<ParticipationStatus> {
            @JvmField val CREATOR = Creator()

            override val descriptor: SerialDescriptor = StringDescriptor.withName("CandidateParticipation.ParticipationStatus")

            /**
             * Matching is exact and case-sensitive. For example, "waiting_resume" gives
             * WAITING_RESUME, while any text not listed above throws IllegalStateException.
             */
            override fun deserialize(decoder: Decoder): ParticipationStatus {
                val value = StringSerializer.deserialize(decoder)
                return ParticipationStatus.values().singleOrNull { it.value == value } ?: throw IllegalStateException("Unexpected value for CandidateParticipation.ParticipationStatus: $value")
            }

            /**
             * Encodes the lowercase value, which deserialize accepts back.
             */
            override fun serialize(encoder: Encoder, obj: ParticipationStatus) {
                StringSerializer.serialize(encoder, obj.value)
            }

        }
    }

    /**
     * Parcelled as content, then questionId.
     */
    @Serializable
    data class Answer(
            val content: String,
            val questionId: Int
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Answer> = object : Parcelable.Creator<Answer> {
                override fun createFromParcel(source: Parcel): Answer {
                    val content: String = source.readString()
                    val questionId: Int = source.readInt()

                    return Answer(content, questionId)
                }

                override fun newArray(size: Int): Array<Answer?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.content)
            dest.writeInt(this.questionId)
        }
    }

    /**
     * dateCreated is serialized through OffsetDateSerializer. In a Parcel it goes through
     * writeParcelable, which writes the Date's class name before its own fields.
     */
    @Serializable
    data class Comment(
            val author: String,
            val comment: String,
            @Serializable(with = OffsetDateSerializer::class)
            val dateCreated: Date,
            val id: String
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {
                override fun createFromParcel(source: Parcel): Comment {
                    val author: String = source.readString()
                    val comment: String = source.readString()
                    // The class loader of Comment is used to resolve the Date class name that
                    // writeParcelable stored.
                    val dateCreated: Date = source.readParcelable(Comment::class.java.classLoader)
                    val id: String = source.readString()

                    return Comment(author, comment, dateCreated, id)
                }

                override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.author)
            dest.writeString(this.comment)
            dest.writeParcelable(this.dateCreated, flags)
            dest.writeString(this.id)
        }
    }

    /**
     * The nullable comment needs no presence flag: writeString and readString carry a null string
     * directly.
     */
    @Serializable
    data class Actions(
            val author: String,
            val comment: String?,
            @Serializable(with = OffsetDateSerializer::class)
            val dateCreated: Date,
            val type: String
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Actions> = object : Parcelable.Creator<Actions> {
                override fun createFromParcel(source: Parcel): Actions {
                    val author: String = source.readString()
                    val comment: String? = source.readString()
                    val dateCreated: Date = source.readParcelable(Actions::class.java.classLoader)
                    val type: String = source.readString()

                    return Actions(author, comment, dateCreated, type)
                }

                override fun newArray(size: Int): Array<Actions?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.author)
            dest.writeString(this.comment)
            dest.writeParcelable(this.dateCreated, flags)
            dest.writeString(this.type)
        }
    }

    /**
     * The Boolean is parcelled as an int, 1 for true and 0 for false. readInt() != 0 maps it back.
     */
    @Serializable
    data class ImageConsent(
            val consented: Boolean,
            @Serializable(with = OffsetDateSerializer::class)
            val dateCreated: Date,
            val imageFileId: String?
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ImageConsent> = object : Parcelable.Creator<ImageConsent> {
                override fun createFromParcel(source: Parcel): ImageConsent {
                    val consented: Boolean = source.readInt() != 0
                    val dateCreated: Date = source.readParcelable(ImageConsent::class.java.classLoader)
                    val imageFileId: String? = source.readString()

                    return ImageConsent(consented, dateCreated, imageFileId)
                }

                override fun newArray(size: Int): Array<ImageConsent?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (this.consented) 1 else 0)
            dest.writeParcelable(this.dateCreated, flags)
            dest.writeString(this.imageFileId)
        }
    }

    /**
     * Parcelled as date, then tasUserId, then the nullable value string.
     */
    @Serializable
    data class OnDayStatusChange(
            @Serializable(with = OffsetDateSerializer::class)
            val date: Date,
            val tasUserId: String,
            val value: String?
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OnDayStatusChange> = object : Parcelable.Creator<OnDayStatusChange> {
                override fun createFromParcel(source: Parcel): OnDayStatusChange {
                    val date: Date = source.readParcelable(OnDayStatusChange::class.java.classLoader)
                    val tasUserId: String = source.readString()
                    val value: String? = source.readString()

                    return OnDayStatusChange(date, tasUserId, value)
                }

                override fun newArray(size: Int): Array<OnDayStatusChange?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(this.date, flags)
            dest.writeString(this.tasUserId)
            dest.writeString(this.value)
        }
    }

    /**
     * Parcelled as authorId, then three count-prefixed lists. Inside this class, Comment refers to
     * the nested RecruiterReview.Comment, not the outer participation Comment.
     */
    @Serializable
    data class RecruiterReview(
            val authorId: String,
            val comments: List<Comment>,
            val files: List<File>,
            val ratings: List<Rating>
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RecruiterReview> = object : Parcelable.Creator<RecruiterReview> {
                override fun createFromParcel(source: Parcel): RecruiterReview {
                    val authorId: String = source.readString()
                    // Comment.CREATOR here is the nested one, which reads authorId, comment and
                    // date. The outer Comment reads an extra id, so the two creators cannot be
                    // swapped.
                    val comments = mutableListOf<Comment>().apply { repeat(source.readInt()) { add(Comment.CREATOR.createFromParcel(source)) } }
                    val files = mutableListOf<File>().apply { repeat(source.readInt()) { add(File.CREATOR.createFromParcel(source)) } }
                    val ratings = mutableListOf<Rating>().apply { repeat(source.readInt()) { add(Rating.CREATOR.createFromParcel(source)) } }
                    return RecruiterReview(authorId, comments, files, ratings)
                }

                override fun newArray(size: Int): Array<RecruiterReview?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0
        /**
         * Elements are written inline in the same list order createFromParcel reads: comments,
         * then files, then ratings.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.authorId)
            dest.writeInt(this.comments.size)
            comments.forEach { it.writeToParcel(dest, 0) }
            dest.writeInt(this.files.size)
            files.forEach { it.writeToParcel(dest, 0) }
            dest.writeInt(this.ratings.size)
            ratings.forEach { it.writeToParcel(dest, 0) }
        }

        /**
         * A reviewer comment: unlike the outer Comment it has an authorId and no id.
         */
        @Serializable
        data class Comment(
                val authorId: String,
                val comment: String,
                @Serializable(with = OffsetDateSerializer::class)
                val dateCreated: Date
        ) : Parcelable {

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {
                    override fun createFromParcel(source: Parcel): Comment {
                        val authorId: String = source.readString()
                        val comment: String = source.readString()
                        val dateCreated: Date = source.readParcelable(Comment::class.java.classLoader)
                        return Comment(authorId, comment, dateCreated)
                    }

                    override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(this.authorId)
                dest.writeString(this.comment)
                dest.writeParcelable(this.dateCreated, flags)
            }
        }

        /**
         * A review file: its date, then its id.
         */
        @Serializable
        data class File(
                @Serializable(with = OffsetDateSerializer::class)
                val date: Date,
                val id: String
        ) : Parcelable {

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<File> = object : Parcelable.Creator<File> {
                    override fun createFromParcel(source: Parcel): File {
                        val date: Date = source.readParcelable(File::class.java.classLoader)
                        val id: String = source.readString()

                        return File(date, id)
                    }

                    override fun newArray(size: Int): Array<File?> = arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeParcelable(this.date, flags)
                dest.writeString(this.id)
            }
        }

        /**
         * A single rating, parcelled as its type string followed by its int value.
         */
        @Serializable
        data class Rating(
                val type: String,
                val value: Int
        ) : Parcelable {

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Rating> = object : Parcelable.Creator<Rating> {
                    override fun createFromParcel(source: Parcel): Rating {
                        val type: String = source.readString()
                        val value: Int = source.readInt()
                        return Rating(type, value)
                    }

                    override fun newArray(size: Int): Array<Rating?> = arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int = 0
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(this.type)
                dest.writeInt(this.value)
            }
        }
    }

    /**
     * Both dates are serialized through OffsetDateSerializer. In a Parcel, a null dateReceived is
     * written by writeParcelable as a null marker, and readParcelable returns null for it, so no
     * separate presence flag is written.
     */
    @Serializable
    data class Sms(
            val body: String,
            @Serializable(with = OffsetDateSerializer::class)
            val dateCreated: Date,
            @Serializable(with = OffsetDateSerializer::class)
            val dateReceived: Date?,
            val tasUserId: String?
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Sms> = object : Parcelable.Creator<Sms> {
                // Reads body, then both dates, then tasUserId, which is the exact order
                // writeToParcel uses below.
                override fun createFromParcel(source: Parcel): Sms {
                    val body: String = source.readString()
                    val dateCreated: Date = source.readParcelable(Sms::class.java.classLoader)
                    val dateReceived: Date? = source.readParcelable(Sms::class.java.classLoader)
                    val tasUserId: String? = source.readString()

                    return Sms(body, dateCreated, dateReceived, tasUserId)
                }

                override fun newArray(size: Int): Array<Sms?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * dateReceived may be null here. The outer list carries its own count, so each Sms is
         * written as just these four fields.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.body)
            dest.writeParcelable(this.dateCreated, flags)
            dest.writeParcelable(this.dateReceived, flags)
            dest.writeString(this.tasUserId)
        }
    }

}
