package util

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Reads a JPEG's density as [x dpi, y dpi]: the JFIF APP0 segment when it gives a unit (dots per
 * inch or per cm), else EXIF XResolution / YResolution with their ResolutionUnit, else 72 (the
 * usual reading of a file that states none).
 */
object DpiReader {

    const val DEFAULT_DPI = 72

    fun read(stream: InputStream?): IntArray {
        val bytes = stream?.readBytes() ?: return intArrayOf(DEFAULT_DPI, DEFAULT_DPI)
        return readJfif(bytes) ?: readExif(bytes) ?: intArrayOf(DEFAULT_DPI, DEFAULT_DPI)
    }

    private fun readJfif(bytes: ByteArray): IntArray? {
        val at = findJfifSegment(bytes)
        if (at < 0) return null
        val x = u16(bytes, at + 12)
        val y = u16(bytes, at + 14)
        if (x <= 0 || y <= 0) return null
        return when (bytes[at + 11].toInt()) {
            1 -> intArrayOf(x, y)
            2 -> intArrayOf((x * 2.54).roundToInt(), (y * 2.54).roundToInt())
            else -> null // 0: an aspect ratio only
        }
    }

    private fun readExif(bytes: ByteArray): IntArray? {
        val exif = try {
            ExifInterface(ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            return null
        }
        val x = exif.getAttributeDouble(ExifInterface.TAG_X_RESOLUTION, 0.0)
        val y = exif.getAttributeDouble(ExifInterface.TAG_Y_RESOLUTION, x)
        if (x <= 0 || y <= 0) return null
        val perCm = exif.getAttributeInt(ExifInterface.TAG_RESOLUTION_UNIT, 2) == 3
        val factor = if (perCm) 2.54 else 1.0
        return intArrayOf((x * factor).roundToInt(), (y * factor).roundToInt())
    }

    /**
     * The offset of the JFIF APP0 segment's marker in a JPEG's bytes, or -1 (no JPEG, or no such
     * segment before the image data).
     */
    fun findJfifSegment(bytes: ByteArray): Int {
        if (bytes.size < 4 || u8(bytes, 0) != 0xFF || u8(bytes, 1) != 0xD8) return -1
        var i = 2
        while (i + 4 <= bytes.size && u8(bytes, i) == 0xFF) {
            val marker = u8(bytes, i + 1)
            if (marker == 0xFF) { // fill byte
                i++
                continue
            }
            if (marker == 0xDA || marker == 0xD9) return -1 // image data / end
            val length = u16(bytes, i + 2)
            if (marker == 0xE0 && length >= 16 && i + 18 <= bytes.size &&
                String(bytes, i + 4, 5, Charsets.ISO_8859_1) == "JFIF\u0000"
            ) return i
            i += 2 + length
        }
        return -1
    }

    private fun u8(bytes: ByteArray, at: Int) = bytes[at].toInt() and 0xFF

    private fun u16(bytes: ByteArray, at: Int) = (u8(bytes, at) shl 8) or u8(bytes, at + 1)
}
