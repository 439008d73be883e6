/*
 * Acts as a ContentProvider that keeps inserted rows in memory and backs each row with a file
 * under files/album named by its DISPLAY_NAME. Insert must come first, because openFile and query
 * look the row up by the id in the URI and throw on a non-null assertion for unknown ids. query
 * ignores the projection, selection and order, and returns one row describing the file. update and
 * delete change nothing and report 0.
 */
package com.evrato.idphoto.photo

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File

/** The system's MediaStore (authority "media") as the app uses it on Q+: insert, open, query. */
class TestAlbum : ContentProvider() {
    private val rows = mutableMapOf<Long, ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids run 1, 2, 3 and so on from the row count. They stay unique because no row is ever
        // removed.
        val id = rows.size + 1L
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    private fun file(uri: Uri) = File(context!!.filesDir, "album/${rows[ContentUris.parseId(uri)]!!.getAsString(MediaColumns.DISPLAY_NAME)}")

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = file(uri).apply { parentFile!!.mkdirs() }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val file = file(uri)
        val columns = arrayOf(MediaColumns.DATE_MODIFIED, MediaColumns.DATA, MediaColumns.SIZE, MediaColumns.DISPLAY_NAME)
        // DATE_MODIFIED is in seconds, so the file's millisecond timestamp is divided by 1000.
        return MatrixCursor(columns).apply { addRow(arrayOf(file.lastModified() / 1000, file.path, file.length(), file.name)) }
    }

    override fun getType(uri: Uri): String = "image/jpeg"
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
