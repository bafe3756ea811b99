package com.mellevo.kommon.client.opsevent.model

/**
 * Only sourcePlatform and utmSource are readable properties of each entry.
 */
enum class ParticipationSource(
    val sourcePlatform: String,
    utmMedium: String,
    val utmSource: String
) {

    APP_JOBS(
        sourcePlatform = "Acme - App Jobs",
        utmMedium = "app-jobs",
        utmSource = "app-jobs-event"
    ),
    APP_EVENTS(
        sourcePlatform = "Acme Events",
        utmMedium = "app-events",
        utmSource = "app-events"
    ),

    ;

}
