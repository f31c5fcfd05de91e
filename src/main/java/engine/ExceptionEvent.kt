package engine

import android.widget.Toast
import app.booster.BoosterManager

/**
 * Shows, in debug builds, an engine failure on the main thread: kind 1 a failed zip download,
 * kind 0 a failed library load.
 */
class ExceptionEvent(val error: Throwable, val kind: Int) : Runnable {
    override fun run() {
        val what = if (kind == 1) "onDownloadFailed!" else "onLoadFailed!"
        Toast.makeText(BoosterManager.context, "$what $error", Toast.LENGTH_SHORT).show()
    }
}
