package util

import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Writes a density into a JPEG file, in both places readers look: EXIF XResolution /
 * YResolution (inches) and the JFIF APP0 segment (units 1 = dots per inch; the segment is added
 * after SOI when the file has none). The pixels are not touched.
 */
object DpiWriter {

    fun write(path: String, dpi: Int) {
        require(dpi in 1..0xFFFF) { "dpi out of range: $dpi" }
        val exif = ExifInterface(path)
        exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, "$dpi/1")
        exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, "$dpi/1")
        exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2")
        exif.saveAttributes()

        val file = File(path)
        file.writeBytes(withJfifDensity(file.readBytes(), dpi))
    }

    private fun withJfifDensity(bytes: ByteArray, dpi: Int): ByteArray {
        val hi = (dpi shr 8).toByte()
        val lo = dpi.toByte()
        val at = DpiReader.findJfifSegment(bytes)
        if (at >= 0) {
            val out = bytes.copyOf()
            out[at + 11] = 1
            out[at + 12] = hi
            out[at + 13] = lo
            out[at + 14] = hi
            out[at + 15] = lo
            return out
        }
        require(bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) { "not a JPEG" }
        // FF E0, length 16, "JFIF\0", version 1.01, units, X density, Y density, no thumbnail
        val app0 = byteArrayOf(
            0xFF.toByte(), 0xE0.toByte(), 0, 16, 'J'.code.toByte(), 'F'.code.toByte(),
            'I'.code.toByte(), 'F'.code.toByte(), 0, 1, 1, 1, hi, lo, hi, lo, 0, 0
        )
        return bytes.copyOfRange(0, 2) + app0 + bytes.copyOfRange(2, bytes.size)
    }
}
