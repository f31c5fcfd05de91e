package core

import app.api.HeaderProviderHolder
import app.booster.BoosterManager
import app.booster.task.BoosterTask
import okhttp3.Request
import java.io.IOException

/**
 * Runs a session's download on the calling thread: the listener reads the response there; a
 * failed transfer, or a failure while reading, reaches the listener on the main thread.
 */
class DownloadZipBlock(private val session: ServerSession) : () -> Unit {
    override fun invoke() {
        try {
            HeaderProviderHolder.client.newCall(Request.Builder().url(session.url).build()).execute().use {
                session.listener.onResponse(it)
            }
        } catch (e: IOException) {
            BoosterManager.mainHandler.post(BoosterTask(session, 8, e))
        }
    }
}
