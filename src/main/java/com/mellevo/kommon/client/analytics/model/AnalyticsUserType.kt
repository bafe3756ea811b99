/*
 * Maps each analytics user type to the string name it is serialized under.
 */
package com.mellevo.kommon.client.analytics.model

enum class AnalyticsUserType(val serialName: String) {
    DEFAULT(serialName = "profile"),
    EMPLOYEE(serialName = "mellevo_employee"),
    RECRUITER(serialName = "recruiter"),
    VISITOR(serialName = "visitor")
}
