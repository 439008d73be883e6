/*
 * Checks network time by reading the HTTP Date header of a well-known site and records that a
 * check succeeded. autoSync starts sync in GlobalScope. sync holds a mutex, skips the request
 * inside a ten-second window after an earlier successful check, and runs the network query on the
 * IO dispatcher. queryNetworkTime tries two hosts in turn.
 */
package com.brivaza.base.utils

import android.content.Context
import android.os.SystemClock
import androidx.annotation.WorkerThread
import app.AppContext
import helpers.Logger
import helpers.NetworkState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object Time {
    /**
     * Only recordSync sets this, and only to true, so the debounce in sync applies only after a
     * successful check.
     */
    var synced = false // 是否已完成校准
    private var lastSyncElapsed = 0L

    private val logger = Logger.create("Time", false)
    private val syncMutex = Mutex()

    fun autoSync() {
        GlobalScope.launch {
            sync()
        }
    }

    /**
     * 协程版安全同步方法
     */
    suspend fun sync(): Boolean {
        // Concurrent callers queue on the mutex, so a caller that waits behind a successful check
        // sees synced and returns early.
        syncMutex.withLock {
            // 防重复请求：10秒内不重复请求
            if (synced && SystemClock.elapsedRealtime() - lastSyncElapsed < 10000) {
                return true
            }
            // Stamped before the query, so the window counts from when the attempt started rather
            // than when it finished.
            lastSyncElapsed = SystemClock.elapsedRealtime()

            return withContext(Dispatchers.IO) {
                // A null time from the query yields false, and recordSync is skipped.
                queryNetworkTime(AppContext.get())?.let { networkTime ->
                    recordSync(networkTime)
                    true
                } ?: false // 返回同步结果
            }
        }
    }



    /**
     * 记录校准结果
     */
    private fun recordSync(networkTime: Long) {
        SystemClock.elapsedRealtime()
        synced = true
    }

    /**
     * 从网络获取时间
     */
    @WorkerThread
    private fun queryNetworkTime(context: Context): Long? {
        // When offline this returns null at once, without sleeping or retrying.
        if (!NetworkState.isConnected(context)) return null
        var count = 0
        val linkArrays =
            arrayOf(
                "https://www.qq.com",
                "https://www.baidu.com"
            )
        // count is both the index into linkArrays and the number of failures so far, so two
        // failures end the loop.
        while (count < 2) {
            try {
                val url = URL(linkArrays[count])
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 2000
                // 获取状态码
                val statusCode = connection.responseCode
                // getDate gives the Date header in milliseconds since the epoch, or 0 when the
                // header is missing, and that value is returned as is.
                val date = connection.date
                logger.log("isNetOnline counts: $count=code: $statusCode")
                connection.disconnect()
                return date
            } catch (e: Exception) {
                try {
                    // Waits two seconds after a failure before trying the next host.
                    Thread.sleep(2000)
                } catch (f: InterruptedException) {
                    f.printStackTrace()
                }
                count += 1
                logger.log("isNetOnline false,msg=${e.message}, 第$count 次")
            }
        }
        return null
    }
}
