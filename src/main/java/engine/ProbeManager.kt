/*
 * Downloads, verifies, unpacks and loads the native engine on an IO coroutine, driven through the
 * shared instance. submit picks the 64-bit or 32-bit package from libInfo. ZipListener streams
 * that package to engine.zip while hashing it and posting progress, then unzips it into the root
 * dir and loads the libraries through the shared SoLoader. state is read across threads: it moves
 * through 2 and 3 to 0 on success, or to 1 on any failure. A failed transfer is rescheduled with a
 * growing delay until MAX_RETRIES is reached.
 */
package engine

import android.os.Build
import android.os.SystemClock
import app.api.HttpCallback
import app.booster.ActionTask
import app.booster.BoosterConfig
import app.booster.BoosterManager
import app.booster.task.BoosterTask
import app.profile.ProfileInstallerCallback
import booster.net.EventReporter
import com.zaldetro.booster.sdk.dto.LibInfo
import com.zaldetro.booster.sdk.tuns.SocksTun
import core.ServerSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref

/**
 * Brings the engine up before the first start: downloads the engine zip of this device's ABI
 * named by the setup config, checks its MD5, unpacks it into the root dir and loads the native
 * libraries. [state] is 0 idle, 1 failed, 2 downloading, 3 unpacking and loading.
 */
class ProbeManager private constructor() {
    @Volatile
    var state = 0

    @Volatile
    var libInfo: LibInfo? = null

    /**
     * Counts retries of the current download. A fresh submit resets it and a retry keeps it, so
     * the limit covers the whole chain of attempts.
     */
    private var retries = 0
    private val timing = Ref.LongRef()

    /**
     * Reflects only the shared loader, not state.
     */
    val isReady: Boolean
        get() = loader.isLoaded()

    fun start(source: String) = submit(source, false)

    /** Starts one download; a retry keeps the count of earlier attempts. */
    fun submit(source: String, isRetry: Boolean) {
        val info = libInfo
        if (info == null) {
            state = 1
            BoosterManager.onStartFailed(10010, "no engine zip in the setup config")
            return
        }
        state = 2
        if (!isRetry) {
            retries = 0
        }
        // Any supported ABI containing "64", such as arm64-v8a, selects the v8 package; otherwise
        // v7 is used.
        val abi = if (Build.SUPPORTED_ABIS.any { it.contains("64") }) info.v8 else info.v7
        val session = ServerSession(abi.url, ZipListener(source, abi.md5))
        CoroutineScope(Dispatchers.IO).launch { runZipDownload(isRetry, source, timing, session) }
    }

    /** Saves the zip with progress, checks, unpacks and loads it; a failed transfer is retried. */
    private inner class ZipListener(val source: String, val md5: String) : HttpCallback {
        override fun onFailure(exception: Exception) {
            // Allows up to MAX_RETRIES retries, each delayed 1000 ms times its number: 1 s, 2 s,
            // then 3 s. The fourth failure reports the error and leaves state at 1.
            if (retries < MAX_RETRIES) {
                retries++
                BoosterManager.mainHandler.postDelayed(BoosterTask(this@ProbeManager, 7, source), 1000L * retries)
                return
            }
            state = 1
            EventReporter.INSTANCE.reportEvent("huhubooster.init_dl_zip_fail", mapOf("booster_msg" to "$exception"))
            ProfileInstallerCallback.reportDownloadFailed(exception)
        }

        override fun onResponse(response: Response) {
            val body = response.body
            if (!response.isSuccessful || body == null) {
                throw IOException("download zip failed, code: ${response.code}")
            }
            val zip = File(BoosterConfig.getRootDir(), "engine.zip")
            val digest = MessageDigest.getInstance("MD5")
            // contentLength is -1 when the size is unknown, and then no progress is posted.
            val total = body.contentLength()
            var done = 0L
            body.byteStream().use { input ->
                zip.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            // The download fills 0 to 90 of the progress: 50 of 100 bytes gives
                            // 45, and a complete transfer gives 90.
                            BoosterManager.progress = (done * 90 / total).toInt()
                            BoosterManager.mainHandler.post(ActionTask(2))
                        }
                    }
                }
            }
            state = 3
            // Each digest byte becomes two lowercase hex digits, since "%02x" takes a byte as
            // unsigned, so -1 gives "ff". The comparison ignores case, so an uppercase expected
            // sum still matches.
            val sum = digest.digest().joinToString("") { "%02x".format(it) }
            if (!sum.equals(md5, ignoreCase = true)) {
                state = 1
                if (BoosterManager.isDebug) {
                    BoosterManager.mainHandler.post(ActionTask(8))
                }
                BoosterManager.onStartFailed(10011, "engine zip md5 mismatch: $sum")
                return
            }
            try {
                unzip(zip, BoosterConfig.getRootDir())
            } catch (e: IOException) {
                state = 1
                ProfileInstallerCallback.reportUnzipFailed(e)
                return
            }
            try {
                loader.load()
            } catch (e: Exception) {
                state = 1
                ProfileInstallerCallback.reportLoadFailed(e)
                return
            } catch (e: UnsatisfiedLinkError) {
                state = 1
                ProfileInstallerCallback.reportLoadFailed(RuntimeException(e))
                return
            }
            state = 0
            EventReporter.INSTANCE.reportEvent(
                "huhubooster.init_dl_zip_success",
                mapOf("booster_cost_time" to SystemClock.elapsedRealtime() - timing.element)
            )
            BoosterManager.tryStartAcc()
        }
    }

    /** Loads the engine's native libraries once. */
    class SoLoader {
        @Volatile
        private var loaded = false

        fun isLoaded() = loaded

        /**
         * Runs init at most once. loaded is set only after init returns, so a throwing init leaves
         * it false and a later load tries again.
         */
        fun load() {
            if (!loaded) {
                SocksTun.INSTANCE.init()
                loaded = true
            }
        }
    }

    companion object {
        private const val MAX_RETRIES = 3

        @JvmStatic
        val instance = ProbeManager()

        @JvmStatic
        val loader = SoLoader()

        /**
         * Writes each entry under dir by its name, creating parent folders and overwriting
         * existing files. The ZipInputStream is read in sequence, so copyTo stops at the end of
         * the current entry.
         */
        private fun unzip(zip: File, dir: File) {
            ZipInputStream(zip.inputStream()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val out = File(dir, entry.name)
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { input.copyTo(it) }
                    }
                }
            }
        }
    }
}
