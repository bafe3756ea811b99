/*
 * Records which jobs the user has viewed, keeping them in a JSON file and an in-memory cache.
 * getJobSights reads and parses the file on first use and caches the result after a successful
 * parse. notifyJobSeen builds a new set from that data, replaces the cache and rewrites the file.
 * clear deletes the file and drops the cache so the next read goes back to disk.
 */
package com.mellevo.android.model

import com.mellevo.kommon.files.FileNotFoundException
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.delete
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.read
import com.mellevo.kommon.files.write
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.serialization.json.Json
import org.threeten.bp.Instant

class JobSightsServiceImpl: JobSightsService, CoroutineScope by MainScope() {
	private var jobViewsCache: Set<JobSight>? = null
	private val consultedJobs = Path.FolderPath().file("JobSights.json")
	private val json = Json.plain

	override suspend fun getJobSights(): Set<JobSight> {
		val cache = jobViewsCache
		if (cache != null) return cache
		return try {
			val rawContent = consultedJobs.read()
			json.parse(JobSights.serializer(), rawContent).views
				.also { jobViewsCache = it }
		} catch (e: FileNotFoundException) {
			// A missing file is not cached, so each call reads the file again until notifyJobSeen
			// stores a set.
			emptySet()
		}
	}
	override suspend fun notifyJobSeen(jobId: String) {
		// Keep only the 100 most recent sightings, one per job
		val currentConsultedJobs = getJobSights()
			.filter { it.jobId != jobId }
			.plus(JobSight(jobId, Instant.now().toEpochMilli()))
			.sortedByDescending { it.sightDate }
			.take(100)
			.toSet()
		// The cache is updated before the write, so later reads in this process see the new
		// sighting.
		jobViewsCache = currentConsultedJobs

		val content = json.stringify(JobSights.serializer(), JobSights(currentConsultedJobs))
		consultedJobs.write(content)
	}

	override fun clear() {
		consultedJobs.delete()
		jobViewsCache = null
	}
}
