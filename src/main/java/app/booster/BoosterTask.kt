/*
 * A Runnable that either tears down a running accelerator session or runs one round of network
 * probing through it, chosen by kind. With kind 0 it stops the tunnel and core, releases the tun
 * descriptor, resets progress in BoosterManager, shuts the ping executor and asks the backend to
 * stop the session. With any other kind each run bumps service.state as a probe counter, and past
 * BoosterConfig.maxProbes it shuts the probe executor down. Otherwise it times an HTTP request
 * through the local SOCKS proxy and a ten-packet system ping, and reports both through
 * EventReporter. Both branches do nothing unless service.running is true.
 */
package app.booster

import android.os.SystemClock
import android.util.Log
import com.zaldetro.booster.sdk.BoosterService
import com.zaldetro.booster.sdk.tuns.SocksTun
import XrayCore.XrayCore
import engine.ProbeManager
import app.api.AppContext
import booster.net.BoosterApi
import booster.net.EventReporter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * kind 0 selects the stop path and every other value selects a probe round; running, state, tunFd
 * and executor are fields of the shared service, read and written by whichever task runs.
 */
class BoosterTask(val service: BoosterService, val kind: Int): Runnable {
    override fun run() {
        if ( kind == 0){
            if (service.running) {
                EventReporter.INSTANCE.reportEvent("huhubooster.stopacc", null)
                // The tunnel and core are stopped only when the loader reports them loaded.
                if (ProbeManager.loader.isLoaded()) {
                    SocksTun.INSTANCE.stop()
                    XrayCore.stop()
                }
                service.stopForeground(1)
                try {
                    // tunFd is set to null in finally, so it is dropped even when close throws.
                    service.tunFd?.close()
                } catch (throwable: Exception) {
                    // a failed close is ignored, the descriptor is dropped below
                } finally {
                    service.tunFd = null
                }
                // Clearing running makes any later task of either kind a no-op until the service
                // runs again.
                service.running = false
                // Start step and progress go back to 0 before tryStartAcc is called and
                // ActionTask(0) is posted to the main handler.
                BoosterManager.startStep = 0
                BoosterManager.progress = 0
                BoosterManager.tryStartAcc()
                BoosterManager.mainHandler.post(ActionTask(0))
                BoosterManager.pingExecutor?.shutdownNow()
                BoosterManager.pingExecutor = null
                // The stop request carries the current session id, true, and a StopAccCallback
                // holding this service.
                BoosterApi.stopGameAccelerate(AppContext.getSessionId(), true, StopAccCallback(service))
            }
        } else {
            if (service.running) {
                // Example: with maxProbes 3 and state starting at 0, the runs that raise state to
                // 1, 2 and 3 probe, and the run that raises it to 4 only shuts the executor down.
                service.state++
                Log.d("BoosterService", "domainProbe " + service.state + "  max: " + BoosterConfig.maxProbes)
                if (service.state > BoosterConfig.maxProbes) {
                    // Shutting the executor down stops later scheduled rounds; the field is
                    // cleared after.
                    service.executor?.shutdownNow()
                    service.executor = null
                } else {
                    var connection: HttpURLConnection? = null
                    // reqUrl may gain a scheme below, and the rewritten value is what gets
                    // reported.
                    var reqUrl = BoosterConfig.pingUrl
                    try {
                        // 创建到SOCKS5代理的连接
                        val proxy = Proxy(
                            Proxy.Type.SOCKS, 
                            InetSocketAddress("127.0.0.1", BoosterConfig.port)
                        )
                        connection = when {
                            reqUrl.startsWith("https") -> (URL(reqUrl).openConnection(proxy) as HttpsURLConnection)
                            reqUrl.startsWith("http") -> (URL(reqUrl).openConnection(proxy) as HttpURLConnection)
                            else -> {
                                reqUrl = "http://$reqUrl"
                                (URL(reqUrl).openConnection(proxy) as HttpURLConnection)
                            }
                        }
                        // 设置连接超时时间为5秒
                        connection!!.connectTimeout = 5000
                        connection!!.readTimeout = 3000
                        // 连接到目标URL
                        connection!!.connect()
                        
                        // 获取响应代码
                        val start = SystemClock.elapsedRealtime()
                        // The timer starts after connect(), so duration covers the request and
                        // response headers, not the SOCKS and TCP setup.
                        val responseCode = connection!!.responseCode
                        val duration = SystemClock.elapsedRealtime() - start
                        Log.d("BoosterService", "domain probe  code: $responseCode, delay: $duration" )
                        // Success is reported for any response code, error codes included; only an
                        // exception leads to the fail event.
                        EventReporter.INSTANCE.reportEvent(
                            "huhubooster.domain_probe_success", 
                            mapOf("booster_probe_url" to reqUrl, "booster_probe_number" to service.state, "booster_probe_delay" to duration)
                        )
                    } catch (e: Exception) {
                        // 处理网络请求异常
                        Log.e("BoosterService", "domain probe error e: $e" )
                        EventReporter.INSTANCE.reportEvent(
                            "huhubooster.domain_probe_fail", 
                            mapOf("booster_msg" to "probe error: $e", "booster_probe_number" to service.state, "booster_probe_url" to reqUrl)
                        )
                    } finally {
                        // 断开连接
                        connection?.disconnect()
                    }

                    var exec = BoosterConfig.pingTarget
                    var process: Process? = null
                    try {
                        // ping -c 10 sends ten echo requests; the loop reads its output until end
                        // of stream.
                        process = Runtime.getRuntime().exec("ping -c 10 $exec")
                        var bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                        // Each value stays 0 when its summary line is missing or does not parse.
                        var lossRate = 0f
                        var minRTT = 0f
                        var avgRTT = 0f
                        var maxRTT = 0f
                        // read the loss rate and the rtt summary from the ping output
                        while (true) {
                            val str = bufferedReader.readLine() ?: break
                            // Example: in "10 packets transmitted, 9 received, 10% packet loss,
                            // time 9012ms" the text before "packet loss" is cut after its last
                            // comma and before "%", giving " 10 ", trimmed to 10.
                            val lossIdx = str.indexOf("packet loss")
                            if (lossIdx >= 0) {
                                val last = str.substring(0, lossIdx)
                                val startIdx = last.lastIndexOf(",") + 1
                                val endIdx = last.lastIndexOf("%")
                                if (startIdx >= 0 && endIdx >= 0 && startIdx < last.length && endIdx <= last.length) {
                                    val l = last.substring(startIdx, endIdx)
                                    lossRate = l.trim().toFloatOrNull() ?: 0f
                                }
                            }

                            // Example: "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" is cut between
                            // the last "=" and the last "ms", then split on "/"; the first three
                            // parts give 1.2, 3.4 and 5.6, and mdev is not used.
                            val rttIdx = str.indexOf("rtt min/avg/max")
                            if (rttIdx >= 0) {
                                val startIdx = str.lastIndexOf("=") + 1
                                val endIdx = str.lastIndexOf("ms")
                                if (startIdx >= 0 && endIdx >= 0 && startIdx < str.length && endIdx <= str.length) {
                                    val l = str.substring(startIdx, endIdx)
                                    val arr = l.trim().split("/")
                                    minRTT = arr[0].toFloatOrNull() ?: 0f
                                    avgRTT = arr[1].toFloatOrNull() ?: 0f
                                    maxRTT = arr[2].toFloatOrNull() ?: 0f
                                }
                            }
                        }
                        Log.d(
                                "BoosterService",
                                "ping probe target: " + BoosterConfig.pingTarget + ", result" +
                                """ lossRate: $lossRate%, min rtt: $minRTT ms, avg rtt: $avgRTT ms, max rtt: $maxRTT ms"""
                            )
                            // Success is reported whenever the output was read without an
                            // exception, even at 100% loss.
                            EventReporter.INSTANCE.reportEvent(
                                "huhubooster.ping_probe_success", 
                                mapOf("booster_probe_url" to BoosterConfig.pingTarget, 
                                    "booster_probe_number" to service.state, 
                                    "booster_ping_probe_loss_rate" to lossRate, 
                                    "booster_ping_probe_avg_rtt" to avgRTT, 
                                    "booster_ping_probe_min_rtt" to minRTT, 
                                    "booster_ping_probe_max_rtt" to maxRTT)
                            )
                    } catch (e: Exception) {
                        Log.e("BoosterService", "ping probe error e: $e" )
                        // The fail event covers exceptions from starting the process or reading
                        // its output.
                        EventReporter.INSTANCE.reportEvent(
                            "huhubooster.ping_probe_fail", 
                            mapOf("booster_msg" to "ping probe error: $e", 
                                "booster_probe_number" to service.state, 
                                "booster_probe_url" to BoosterConfig.pingTarget)
                        )
                    } finally {
                        // The ping process is destroyed whether it finished or failed.
                        process?.destroy()
                    }
                }
            }
        }
    }
}
