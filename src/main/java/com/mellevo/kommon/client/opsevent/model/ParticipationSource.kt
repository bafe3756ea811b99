package com.mellevo.kommon.client.opsevent.model

/**
 * The source platform and UTM values sent with a participation.
 */
enum class ParticipationSource(
    val sourcePlatform: String,
    val utmMedium: String,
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
