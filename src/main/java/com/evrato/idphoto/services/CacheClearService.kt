package com.evrato.idphoto.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.io.File

/**
 * Clears the app's cache (internal and external cache folders) on a background thread, then
 * stops. Only files older than the start are removed, so what the app writes meanwhile stays;
 * folders are kept.
 */
class CacheClearService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val startTime = System.currentTimeMillis()
        Thread {
            clearCache(this, startTime)
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    companion object {
        fun start(context: Context) {
            try {
                context.startService(Intent(context, CacheClearService::class.java))
            } catch (e: IllegalStateException) {
                // the app is in the background: the cache is cleared on a later start
            }
        }

        /** Deletes the files in the cache folders last changed before [before] (epoch ms); folders stay. */
        fun clearCache(context: Context, before: Long) {
            listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
                dir.listFiles()?.forEach { clear(it, before) }
            }
        }

        private fun clear(file: File, before: Long) {
            if (file.isDirectory) {
                file.listFiles()?.forEach { clear(it, before) }
            } else if (file.lastModified() < before) {
                file.delete()
            }
        }
    }
}
