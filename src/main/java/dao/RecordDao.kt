/*
 * Reads and writes the record table through the shared DbHelper, opening the database on each
 * call. Rows map to RecordBean in both directions.
 */
package dao

import android.content.ContentValues
import com.evrato.idphoto.bean.RecordBean

/**
 * Saved photo records, newest first.
 */
class RecordDao {
    private val helper = DbHelper.get()

    fun insert(bean: RecordBean): Long {
        val values = ContentValues().apply {
            put("path", bean.path)
            put("time", bean.time)
            put("width", bean.width)
            put("height", bean.height)
            put("title", bean.title)
        }
        // insertOrThrow raises an SQLException on failure instead of returning -1.
        val id = helper.writableDatabase.insertOrThrow(DbHelper.TABLE_RECORD, null, values)
        // The generated row id is written back to the bean, because delete later matches the row
        // by that id.
        bean.id = id
        return id
    }

    fun delete(bean: RecordBean): Int {
        return helper.writableDatabase.delete(
            DbHelper.TABLE_RECORD, "id = ?", arrayOf(bean.id.toString())
        )
    }

    fun deleteAll(): Int {
        return helper.writableDatabase.delete(DbHelper.TABLE_RECORD, null, null)
    }

    fun getAll(): List<RecordBean> {
        val list = ArrayList<RecordBean>()
        // Newest time first, with ties broken by id, so records saved in the same millisecond list
        // the latest inserted first.
        helper.readableDatabase.query(
            DbHelper.TABLE_RECORD, arrayOf("id", "path", "time", "width", "height", "title"),
            null, null, null, null, "time DESC, id DESC"
        ).use { c ->
            while (c.moveToNext()) {
                // Indexes follow the projection: 0 id, 1 path, 2 time, 3 width, 4 height, 5 title.
                // A NULL title stays null.
                list.add(
                    RecordBean(
                        c.getString(1), c.getLong(2), c.getInt(3), c.getInt(4),
                        if (c.isNull(5)) null else c.getString(5), c.getLong(0)
                    )
                )
            }
        }
        return list
    }
}
