/*
 * Reports user changes and screen views to the injected AnalyticsApi. Construction configures that
 * API with an instance ID read from instanceId.txt. On FileNotFoundException, a random UUID is
 * written to that file and reused later. Screen views run in coroutines on the object's MainScope.
 * Their failures are logged unless they are cancellations, and nothing is rethrown to the caller.
 */
package com.mellevo.android.model

import com.mellevo.android.extension.isCancellation
import com.mellevo.kommon.client.analytics.AnalyticsApi
import com.mellevo.kommon.client.analytics.model.AnalyticsUserType
import com.mellevo.kommon.files.FileNotFoundException
import com.mellevo.kommon.files.Path
import com.mellevo.kommon.files.file
import com.mellevo.kommon.files.read
import com.mellevo.kommon.files.write
import com.mellevo.kommon.log.Level
import com.mellevo.kommon.log.Log
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class AnalyticsServiceImpl : AnalyticsService, KoinComponent, CoroutineScope by MainScope() {

	private val log = Log(this)

	private val analytics: AnalyticsApi by inject()

	init {
		val path = Path.FolderPath().file("instanceId.txt")
		val instanceId = try {
			path.read()
		} catch (e: FileNotFoundException) {
			val randomUUID = UUID.randomUUID().toString()
			path.write(randomUUID)
			randomUUID
		}
		analytics.configure(
			"Mellevo-Android",
			"2.1.18",
			"Mellevo-Android",
			instanceId
		)
	}

	override fun notifyUserChanged(profile: Profile?) {
		val id: String? = profile?.id
		// No profile reports a visitor with a null ID, and any profile reports the default type
		// with its ID.
		val type =  when (profile) {
			null -> AnalyticsUserType.VISITOR
			else -> AnalyticsUserType.DEFAULT
		}
		analytics.setUser(id, type)
	}

	override fun notifyScreenView(screenName: String) {
		val handler = CoroutineExceptionHandler { _, e ->
			if (e.isCancellation) return@CoroutineExceptionHandler
			log.logger.log(Level.ERROR, "Failed to send screenview event", e)
		}
		launch(handler) {
			analytics.collectScreenView(screenName)
		}
	}

}
