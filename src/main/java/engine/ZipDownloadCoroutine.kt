/*
 * Suspends the caller until the download block returns, because withContext resumes only after its
 * block completes. The caller can measure elapsed time from the value left in timing.
 */
package engine

import booster.net.EventReporter
import core.DownloadZipBlock
import core.ServerSession
import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * 上报开始下载 zip 的事件，记录开始时间，然后在 IO 调度器上执行下载。
 */
internal suspend fun runZipDownload(
    isRetry: Boolean,
    source: String,
    timing: Ref.LongRef,
    downloader: ServerSession
) {
    EventReporter.INSTANCE.reportEvent(
        "huhubooster.init_dl_zip",
        mapOf(
            "booster_msg" to "Start ${if (isRetry) "retry" else "first"} download zip, invoke source: $source",
        )
    )

    // elapsedRealtime is monotonic, so a duration computed from it is not skewed by wall-clock
    // changes.
    timing.element = SystemClock.elapsedRealtime()
    withContext(Dispatchers.IO) {
        DownloadZipBlock(downloader).invoke()
    }
}
