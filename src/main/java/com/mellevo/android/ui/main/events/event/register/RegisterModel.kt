/*
 * Handles the data side of event registration: it reads the current profile, uploads a resume
 * picked as a content Uri, and posts a participation built from the form fields. Koin injects the
 * profile, file and event services.
 */
package com.mellevo.android.ui.main.events.event.register

import android.net.Uri
import com.mellevo.android.model.Profile
import com.mellevo.android.model.ProfileService
import com.mellevo.android.ui.BaseModel
import com.mellevo.kommon.client.file.FileApi
import com.mellevo.kommon.client.opsevent.OpsEventApi
import com.mellevo.kommon.client.opsevent.model.NewParticipation
import com.mellevo.kommon.client.opsevent.model.ParticipationSource
import com.mellevo.kommon.date.Date
import io.ktor.http.ContentType
import io.ktor.http.fromFilePath
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import org.koin.core.inject
import splitties.init.appCtx

class RegisterModel : BaseModel(), RegisterFeature.Model {

    val profile: ProfileService by inject()
    private val file: FileApi by inject()
    private val opsEvent: OpsEventApi by inject()

    override suspend fun getCurrentProfile(): Profile? = profile.getCurrentProfile()

    override suspend fun uploadResume(uri: Uri, fileName: String): String {
        try {
            // A null stream is thrown here only to be caught below and wrapped again, with this
            // message kept as the cause.
            val input = appCtx.contentResolver.openInputStream(uri) ?: throw Error("Failed to open InputStream to resume Uri $uri")
            // The content type is guessed from the file name's extension. first() throws when no
            // type matches, so an unknown extension also ends as the upload failure.
            return file.uploadFile(
                content = input.toByteReadChannel(),
                contentType = ContentType.fromFilePath(fileName).first()
            )
        } catch (t: Throwable) {
            // Every failure in this block becomes an Error with the original throwable as its
            // cause.
            throw Error("Failed to upload resume", t)
        }
    }

    override suspend fun sendRegistration(
        eventId: String,
        firstName: String,
        lastName: String,
        email: String,
        phone: String,
        resumeFileId: String,
        rightsConsent: Boolean
    ) {
        // If there is no profile or no birth date, birthday is null. Otherwise the value is
        // converted to Long for Date.
        val birthday = profile.getCurrentProfile()?.birthDate?.let { Date(it.toLong()) }
        // One enum value supplies the platform, medium and source fields below.
        val source = ParticipationSource.APP_JOBS
        // Arguments are positional, so their order must follow NewParticipation's constructor;
        // eventId fills two slots.
        opsEvent.postParticipation(
            NewParticipation(
                firstName,
                lastName,
                email,
                phone,
                source.sourcePlatform,
                eventId,
                source.utmMedium,
                source.utmSource,
                birthday,
                profile.getCurrentProfile()?.id,
                resumeFileId,
                rightsConsent,
                eventId
            )
        )
    }
}
