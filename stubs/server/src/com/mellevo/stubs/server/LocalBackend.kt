// Stand-in for the app's servers (local backend in stubs/server): starts the backend for tests, in
// process, and as a process of its own for the README's command.
package com.mellevo.stubs.server

import com.sun.net.httpserver.HttpServer
import java.io.File

/**
 * The backend that tests use. [start] serves it on a free port of 127.0.0.1, points the JVM's
 * http.proxyHost/http.proxyPort at it and resets it to the seed, so each test starts from seed.json.
 */
object LocalBackend : Backend(File(System.getProperty("stubs.server.seed") ?: "stubs/server/seed.json")) {

    private var server: HttpServer? = null

    val port: Int get() = server?.address?.port ?: error("LocalBackend is not started")

    @Synchronized fun start(): LocalBackend {
        if (server == null) server = listen(0)
        reset()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return this
    }

    @Synchronized fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }
}

/** Runs the backend as a process: `LocalBackendKt <port> [seed.json]`; point the app's proxy at 127.0.0.1:<port>. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val seed = File(args.getOrNull(1) ?: "stubs/server/seed.json")
    Backend(seed).listen(port)
    println("Local backend (stand-in for the app's servers) on 127.0.0.1:$port, seed ${seed.path}")
}
