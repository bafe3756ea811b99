package com.mellevo.kommon.date

import com.mellevo.kommon.model.profile.JobBookmark
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test

class OffsetDateSerializerTest {
    private val json = Json(JsonConfiguration.Stable)

    @Test
    fun datesTravelAsIsoTextInUtc() {
        val bookmark = JobBookmark("job1", Date.of(2020, 3, 1))
        val text = json.stringify(JobBookmark.serializer(), bookmark)
        assertEquals("""{"jobId":"job1","createdDate":"2020-03-01T00:00:00Z"}""", text)
        assertEquals(bookmark, json.parse(JobBookmark.serializer(), text))
    }

    @Test
    fun millisAndOtherOffsetsReadBackToTheSameInstant() {
        val date = Date(1583020800123)
        assertEquals(date, json.parse(OffsetDateSerializer, json.stringify(OffsetDateSerializer, date)))
        assertEquals(Date.of(2020, 3, 1), json.parse(OffsetDateSerializer, "\"2020-03-01T01:00:00+01:00\""))
    }
}
