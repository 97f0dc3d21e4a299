package com.syveria

import java.net.ServerSocket
import java.net.Socket

/** Runs stubs/panel.py in its own process on 127.0.0.1 for the length of a test. */
class StubServer(val port: Int = ServerSocket(0).use { it.localPort }) : AutoCloseable {
    val url = "http://127.0.0.1:$port"
    private val process = ProcessBuilder("python3", "stubs/panel.py", "$port").inheritIO().start()

    init {
        val deadline = System.currentTimeMillis() + 15_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "stub did not start on $port" }
            Thread.sleep(50)
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        const val APP_KEY = "stub-app-key"
        /** A port nothing listens on. */
        const val DEAD = "http://127.0.0.1:1"
    }
}
