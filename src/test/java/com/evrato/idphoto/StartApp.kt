/*
 * Launches SplashActivity against a local backend server, prints the name of the screen it reaches
 * and the texts of that screen and of any showing dialog, then saves a PNG of both to
 * target/start-screen.png. NATIVE graphics mode makes draw() put real pixels into the Bitmap. The
 * sleep followed by idle() lets background work and posted dialogs settle before the capture, and
 * the server is stopped in finally.
 */
package com.evrato.idphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.evrato.idphoto.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`), not a test: starts the backend
 * stand-in, launches SplashActivity as the launcher does, prints the visible texts of the screen
 * it reaches and saves a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = TestSupport.startBackend()
        try {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Gives background work one second before the looper is drained; anything that appears
            // later than that is not captured.
            Thread.sleep(1000)
            TestSupport.idle()
            val dialog = TestSupport.latestDialog()
            val screen = activity.window.decorView
            println("== Screen reached: ${activity.javaClass.simpleName}" + (dialog?.let { " + ${it.javaClass.simpleName}" } ?: ""))
            (TestSupport.texts(screen) + TestSupport.texts(dialog?.window?.decorView)).forEach { println("  $it") }
            // coerceAtLeast(1) keeps createBitmap from getting a zero size when the decor view has
            // no layout: a width of 0 becomes 1.
            val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            screen.draw(canvas)
            // The dialog has its own window and is not part of the activity's decor view, so it is
            // drawn separately on top of the screen.
            dialog?.window?.decorView?.let { drawCentred(canvas, it) }
            // Resolved against the working directory of the test run.
            val file = File(System.getProperty("user.dir"), "target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== PNG saved: $file")
        } finally {
            server.stop()
        }
    }

    private fun drawCentred(canvas: Canvas, view: View) {
        canvas.save()
        // Shifts by half the spare space on each axis: a 1080 px canvas and a 900 px wide dialog
        // give a 90 px left margin, and the margin turns negative when the dialog is larger.
        // restore() then removes the shift.
        canvas.translate((canvas.width - view.width) / 2f, (canvas.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }
}
