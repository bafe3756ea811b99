package com.mellevo.android.extension

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * launch a coroutine that will last at minimum [duration]
 */
suspend fun <T> withMinimumDuration(duration: Long, block: suspend CoroutineScope.() -> T): T = coroutineScope {
	val result: Deferred<T> = this.async(block = block)
	// The delay runs alongside block, so the total time is max(duration, block time), not their
	// sum.
	delay(duration)
	return@coroutineScope result.await()
}

/**
 * True for the exception that a cancelled coroutine ends with.
 */
val Throwable.isCancellation: Boolean
	get() = this is CancellationException
