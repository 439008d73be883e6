package i8

import android.graphics.Bitmap

/**
 * PLAIN STAND-IN for the face SDK behind the beauty sliders (Huawei ML face detection and
 * reshaping, not served in any package registry): it finds no landmarks and reshapes nothing.
 * Detection keeps the image and answers true; every adjustment hands back an unchanged copy of
 * it (a new bitmap each time, because the editor recycles the one it replaces).
 */
class FaceBeautifier {

    private var source: Bitmap? = null

    fun detectFace(bitmap: Bitmap, callback: (Boolean) -> Unit) {
        source = bitmap
        callback(true)
    }

    fun adjustEye(eyeValue: Int, faceValue: Int): Bitmap = unchangedCopy()

    fun adjustFace(faceValue: Int, eyeValue: Int): Bitmap = unchangedCopy()

    fun release() {
        source = null
    }

    private fun unchangedCopy(): Bitmap {
        val bitmap = source ?: throw IllegalStateException("detectFace has not run")
        return bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }
}
