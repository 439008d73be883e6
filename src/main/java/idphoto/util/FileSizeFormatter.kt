/*
 * Formats a byte count as bytes, KB, MB or GB in steps of 1024.
 */
package idphoto.util

import java.text.DecimalFormat

object FileSizeFormatter {
    fun formatSize(size: Int): String {
        // Two decimals are always shown, so 1536 gives "1.50KB".
        val df = DecimalFormat("####.00")
        when {
            size < 1024 -> { return "${size}bytes" }
            size < 1024*1024 -> { return df.format((size.toFloat() / 1024))+"KB" }
            size < 1024*1024*1024 -> { return df.format((size.toFloat() / 1024 / 1024))+"MB" }
            size >= 1024*1024*1024 -> { return df.format((size.toFloat() / 1024 / 1024 / 1024))+"GB" }
        }
        return "size: error"
    }
}
