/*
 * Converts a kommon Job into an app-side Parcelable model and moves that model across a Parcel.
 * Job.of reads the required fields through modelRequired and derives a Status from the job's age.
 * It also resolves the company logo URL, parses the duration and domain strings into enums and
 * formats the start date as text. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in exactly the same order, with an int presence flag before the nullable location,
 * duration and domain. Status, Duration and Domain carry their own parcel or lookup logic. equals,
 * hashCode and toString cover all sixteen constructor fields.
 */
package com.mellevo.android.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.mellevo.android.R
import com.mellevo.kommon.model.job.JobCompany
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Immutable except for bookmarked, which Job.of always sets to false and callers may flip later.
 * Because bookmarked takes part in equals and hashCode, changing it while the Job sits in a
 * hash-based set or map key changes its hash there.
 */
class Job(
        val id: String,
        val title: String,
        val location: Location?,
        val contract: Contract?,
        val company: Company,
        var bookmarked: Boolean,
        val status: Status,
        val duration: Duration?,
        val skills: List<String>?,
        val mission: String?,
        val profile: String?,
        val startDate: String?,
        val degree: String?,
        val domain: Domain?,
        val externalUrl: String?,
        val online: Boolean
) : Parcelable {

    /**
     * Either new, a number of days since the job was created, or old.
     */
    sealed class Status : Parcelable {

        /**
         * The parcel payload is only the day count, read back by the companion named CREATOR.
         * DaysAgo defines no equals, so two instances with the same days compare by identity, and
         * a Job holding one is not equal to its parcel round-trip copy.
         */
        class DaysAgo(val days: Int) : Status() {
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(days)
            override fun describeContents() = 0
            companion object CREATOR : Parcelable.Creator<DaysAgo> {
                override fun createFromParcel(parcel: Parcel) = DaysAgo(parcel.readInt())
                override fun newArray(size: Int) = arrayOfNulls<DaysAgo>(size)
            }
        }
        /**
         * Writes a single 1 as a marker. The creator maps any non-zero value back to this same
         * singleton, so a Job with Status.Old still compares equal after a parcel round-trip.
         */
        object Old : Status() {
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
            override fun describeContents() = 0
            @JvmField val CREATOR: Parcelable.Creator<Old> = object : Parcelable.Creator<Old> {
                // A 0 yields null, but writeToParcel here only ever writes 1.
                override fun createFromParcel(parcel: Parcel) = if (parcel.readInt() != 0) Old else null
                override fun newArray(size: Int) = arrayOfNulls<Old>(size)
            }
        }
        /**
         * Same marker scheme as Old: a 1 is written and read back as the New singleton.
         */
        object New : Status() {
            override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
            override fun describeContents() = 0
            @JvmField val CREATOR: Parcelable.Creator<New> = object : Parcelable.Creator<New> {
                override fun createFromParcel(parcel: Parcel) = if (parcel.readInt() != 0) New else null
                override fun newArray(size: Int) = arrayOfNulls<New>(size)
            }
        }

        companion object
    }

    /**
     * Pairs a string resource with the numbers to format into it. For example, FOURANDSIXMONTHS
     * uses the x-to-y resource with args 4 and 6, THREEMONTHS uses the x resource with 3, and
     * LESSONEMONTH has no args. The constant names are also the raw values that Job.of passes to
     * valueOf.
     */
    enum class Duration(@StringRes val string: Int, vararg val args: Int) : Parcelable {

        LESSONEMONTH(R.string.main_job_duration_less_one_month),
        ONEANDTHREEMONTHS(R.string.main_job_duration_x_to_y_months, 1, 3),
        THREEMONTHS(R.string.main_job_duration_x_months, 3),
        FOURANDSIXMONTHS(R.string.main_job_duration_x_to_y_months, 4, 6),
        SIXMONTHS(R.string.main_job_duration_x_months, 6),
        SEVENANDTWELVEMONTHS(R.string.main_job_duration_x_to_y_months, 7, 12),
        THIRTEENANDTWENTYFOURMONTHS(R.string.main_job_duration_x_to_y_months, 13, 24),
        TWENTYFIVEANDTHIRTYSIXMONTHS(R.string.main_job_duration_x_to_y_months, 25, 36)
        ;

        override fun describeContents() = 0
        /**
         * Only the constant name goes into the parcel, and CREATOR reads it back with valueOf.
         * Renaming a constant therefore breaks both reading parcels and mapping server values.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Duration> = object : Parcelable.Creator<Duration> {
                // A null string fails at the !! and an unknown name makes valueOf throw
                // IllegalArgumentException.
                override fun createFromParcel(parcel: Parcel) = Duration.valueOf(parcel.readString()!!)
                override fun newArray(size: Int) = arrayOfNulls<Duration>(size)
            }
        }
    }

    /**
     * id is the slug matched against the server's domain id in of, and nameRes is the display
     * label. Parcels carry the enum name instead, so the two keys must not be mixed.
     */
    enum class Domain(val id: String, @StringRes val nameRes: Int) {
        AccountingManagementControl(
                "comptabilite-controle-de-gestion",
                R.string.main_job_domain_accounting_management_control
        ),
        Administration(
                "administration",
                R.string.main_job_domain_administration
        ),
        ArchitectureTownPlanning(
                "architecture-urbanisme",
                R.string.main_job_domain_architecture_town_planning
        ),
        AudiovisualProduction(
                "production-audiovisuelle",
                R.string.main_job_domain_audiovisual_production
        ),
        Auditing(
                "audit",
                R.string.main_job_domain_auditing
        ),
        ChemistryBiologyAgronomy(
                "chimie-biologie-agronomie",
                R.string.main_job_domain_chemistry_biology_agronomy
        ),
        Communication(
                "communication",
                R.string.main_job_domain_communication
        ),
        CommunityManagement(
                "community-management",
                R.string.main_job_domain_community_management
        ),
        Consulting(
                "conseil",
                R.string.main_job_domain_consulting
        ),
        CorporateGovernance(
                "direction-d-entreprise",
                R.string.main_job_domain_corporate_governance
        ),
        CustomerRelationsSupport(
                "relation-client-support",
                R.string.main_job_domain_customer_relations_support
        ),
        DesignCivilEngineeringIndustrialEngineering(
                "conception-genie-civil-genie-industriel",
                R.string.main_job_domain_design_civil_engineering_industrial_engineering
        ),
        DesignUXUI(
                "design-ux-ui",
                R.string.main_job_domain_design_ux_ui
        ),
        EnergyMaterialsMechanics(
                "energie-materiaux-mecanique",
                R.string.main_job_domain_energy_materials_mechanics
        ),
        Environment(
                "environnement",
                R.string.main_job_domain_environment
        ),
        Events(
                "evenementiel",
                R.string.main_job_domain_events
        ),
        GraphicDesignIllustration(
                "graphisme-illustration",
                R.string.main_job_domain_graphic_design_illustration
        ),
        Health(
                "sante",
                R.string.main_job_domain_health
        ),
        HotelsRestaurants(
                "hotellerie-restauration",
                R.string.main_job_domain_hotels_restaurants
        ),
        HrTraining(
                "rh-formation",
                R.string.main_job_domain_hr_training
        ),
        InfraNetworksTelecom(
                "infra-reseaux-telecoms",
                R.string.main_job_domain_infra_networks_telecom
        ),
        ITDevelopment(
                "developpement-informatique",
                R.string.main_job_domain_it_development
        ),
        JournalismPr(
                "journalisme-rp",
                R.string.main_job_domain_journalism_pr
        ),
        Legal(
                "juridique",
                R.string.main_job_domain_legal
        ),
        Logistics(
                "logistique",
                R.string.main_job_domain_logistics
        ),
        Marketing(
                "marketing",
                R.string.main_job_domain_marketing
        ),
        PersonalServices(
                "services-a-la-personne",
                R.string.main_job_domain_personal_services
        ),
        Procurement(
                "achats",
                R.string.main_job_domain_procurement
        ),
        ProductionManufacturingOperations(
                "production-fabrication-exploitation",
                R.string.main_job_domain_production_manufacturing_operations
        ),
        ProjectProductManagement(
                "gestion-de-projet-produit",
                R.string.main_job_domain_project_product_management
        ),
        QualityMaintenance(
                "qualite-maintenance",
                R.string.main_job_domain_quality_maintenance
        ),
        Sales(
                "ventes",
                R.string.main_job_domain_sales
        ),
        SocialAndCulturalActivities(
                "activites-sociales-et-culturelles",
                R.string.main_job_domain_social_and_cultural_activities
        ),
        StudiesStatisticsData(
                "etudes-statistiques-data",
                R.string.main_job_domain_studies_statistics_data
        ),
        TaxSystem(
                "fiscalite",
                R.string.main_job_domain_tax_system
        ),
        Teaching(
                "enseignement",
                R.string.main_job_domain_teaching
        ),
        WorksConstructionSites(
                "travaux-chantiers",
                R.string.main_job_domain_works_construction_sites
        );

        companion object {
            @Throws(ModelError::class)
            fun of(id: String?): Domain? = id?.let {
                try {
                    values().single { it.id == id }
                } catch (e: NoSuchElementException) {
                    throw ModelError(id, "Invalid domain id: $id", e)
                }
            }
        }
    }

    override fun describeContents() = 0
    /**
     * The field order here is the contract with CREATOR.createFromParcel below: reordering, adding
     * or removing a write without the matching read shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        // A 1 flag followed by Location's own fields, with no class name, because the reader calls
        // Location.CREATOR directly. A null location is a lone 0.
        location?.let { dest.writeInt(1); it.writeToParcel(dest, 0) } ?: dest.writeInt(0)
        // Contract and company are written with their class name: readParcelable finds their
        // generated CREATOR.
        dest.writeParcelable(contract, flags)
        dest.writeParcelable(company, flags)
        dest.writeInt(if (bookmarked) 1 else 0)
        // Written with its class name, so readParcelable can pick the creator of DaysAgo, Old or
        // New.
        dest.writeParcelable(status, flags)
        // A 1 flag and then the enum name, which Duration.CREATOR reads back as a string. A null
        // duration is a lone 0.
        duration?.let { dest.writeInt(1); dest.writeString(duration.name) } ?: dest.writeInt(0)
        // A null list is recorded as such, and createStringArrayList returns null for it.
        dest.writeStringList(skills)
        dest.writeString(mission)
        dest.writeString(profile)
        dest.writeString(startDate)
        dest.writeString(degree)
        // Stores the enum name rather than the slug id, matching Domain.valueOf in the reader.
        domain?.let { dest.writeInt(1); dest.writeString(domain.name) } ?: dest.writeInt(0)
        dest.writeString(externalUrl)
        dest.writeInt(if (online) 1 else 0)
    }
    companion object {
        /**
         * Throws ModelError for an unknown duration or domain string. The age is measured against
         * the device clock at call time, so the same origin can produce different statuses on
         * different days.
         */
        fun of(origin: com.mellevo.kommon.model.job.Job): Job {
            // company and createdDate are required here; title, name and id are also
            // required below.
            val jobCompany: JobCompany = modelRequired(origin, com.mellevo.kommon.model.job.Job::company)
            val now = java.util.Date()
            val created = modelRequired(origin, com.mellevo.kommon.model.job.Job::createdDate).time
            // A createdDate in the future gives a negative range, which is clamped to 0 days and
            // so becomes New.
            val range = now.time - created
            // toDays truncates: 3 days 23 hours gives 3, and 5.5 days gives 5.
            val days = TimeUnit.MILLISECONDS.toDays(if (range < 0) 0 else range).toInt()
            // 0 to 3 days gives New, 30 or more gives Old, and only 4 to 29 days produces DaysAgo.
            // For example, 5 days becomes DaysAgo(5).
            val status = when {
                days <= 3 -> Job.Status.New
                days >= 30 -> Job.Status.Old
                else -> Job.Status.DaysAgo(days)
            }

            // A logo value that starts with "http" is kept as is, and any other value is appended
            // to a fixed storage URL prefix, so "a.png" becomes that prefix plus "a.png". Skills
            // get their first letter uppercased. Domain.of receives null when the origin has no
            // domain and then returns null.
            return Job(
                    id = origin.id,
                    title = modelRequired(origin, com.mellevo.kommon.model.job.Job::title),
                    location = origin.location?.let(Location.Companion::of),
                    contract = origin.contract?.let(Contract.Companion::of),
                    company = Company(
                            name = modelRequired(jobCompany, JobCompany::name),
                            id = modelRequired(jobCompany, JobCompany::id),
                            logo = jobCompany.logo?.let { logo -> if (logo.startsWith("http")) logo else "https://storage.googleapis.com/example-files/$logo" }
                    ),
                    bookmarked = false,
                    status = status,
                    duration = origin.duration?.let {
                        // valueOf needs the exact constant name, such as "SIXMONTHS". Any other
                        // string becomes a ModelError carrying the raw value.
                        try {
                            Duration.valueOf(it)
                        } catch (e: IllegalArgumentException) {
                            throw ModelError(it, "Invalid duration: $it", e)
                        }
                    },
                    skills = origin.skills?.map(String::capitalize),
                    mission = origin.mission,
                    profile = origin.profile,
                    startDate = origin.startDate?.let {
                        // Formats the date in the device's default locale, using the localized
                        // long style.
                        val dtf = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(java.util.Locale.getDefault())
                        // The instant is placed in UTC rather than the device zone. A start at
                        // 23:30 UTC therefore shows that UTC calendar day even where local time
                        // has already passed midnight.
                        val offset = OffsetDateTime.ofInstant(Instant.ofEpochMilli(it.time), ZoneOffset.UTC)
                        dtf.format(offset)
                    },
                    degree = origin.degree,
                    domain = Domain.of(origin.domain?.id),
                    externalUrl = origin.externalUrl,
                    online = origin.online
            )
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them. id, title, company and
         * status are asserted non-null with !!, so a parcel missing any of them throws during
         * reading.
         */
        @JvmField val CREATOR: Parcelable.Creator<Job> = object : Parcelable.Creator<Job> {
            override fun createFromParcel(parcel: Parcel) = Job(
                    id = parcel.readString()!!,
                    title = parcel.readString()!!,
                    location = if (parcel.readInt() != 0) Location.CREATOR.createFromParcel(parcel)!! else null,
                    contract = parcel.readParcelable(Contract::class.java.classLoader),
                    company = parcel.readParcelable(Company::class.java.classLoader)!!,
                    bookmarked = parcel.readInt() != 0,
                    status = parcel.readParcelable(Job::class.java.classLoader)!!,
                    duration = if (parcel.readInt() != 0) Duration.CREATOR.createFromParcel(parcel)!! else null,
                    skills = parcel.createStringArrayList(),
                    mission = parcel.readString(),
                    profile = parcel.readString(),
                    startDate = parcel.readString(),
                    degree = parcel.readString(),
                    domain = if (parcel.readInt() != 0) Domain.valueOf(parcel.readString()!!) else null,
                    externalUrl = parcel.readString(),
                    online = parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<Job>(size)
        }
    }

    /**
     * Compares all sixteen fields. status equality depends on the Status subtype: the New and Old
     * singletons match, but DaysAgo instances only match when they are the same object.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Job) return false
        return id == other.id &&
                title == other.title &&
                location == other.location &&
                contract == other.contract &&
                company == other.company &&
                bookmarked == other.bookmarked &&
                status == other.status &&
                duration == other.duration &&
                skills == other.skills &&
                mission == other.mission &&
                profile == other.profile &&
                startDate == other.startDate &&
                degree == other.degree &&
                domain == other.domain &&
                externalUrl == other.externalUrl &&
                online == other.online
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so the two stay consistent.
     * Null fields contribute 0 and the booleans contribute 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (contract?.hashCode() ?: 0)
        result = 31 * result + company.hashCode()
        result = 31 * result + (if (bookmarked) 1 else 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (skills?.hashCode() ?: 0)
        result = 31 * result + (mission?.hashCode() ?: 0)
        result = 31 * result + (profile?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (degree?.hashCode() ?: 0)
        result = 31 * result + (domain?.hashCode() ?: 0)
        result = 31 * result + (externalUrl?.hashCode() ?: 0)
        result = 31 * result + (if (online) 1 else 0)
        return result
    }

    /**
     * Lists every field, including mission, profile and externalUrl, in the same order as the
     * constructor.
     */
    override fun toString(): String {
        return "Job(id=$id, title=$title, location=$location, contract=$contract, company=$company, bookmarked=$bookmarked, status=$status, duration=$duration, skills=$skills, mission=$mission, profile=$profile, startDate=$startDate, degree=$degree, domain=$domain, externalUrl=$externalUrl, online=$online)"
    }
}
