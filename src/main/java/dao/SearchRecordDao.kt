/*
 * Keeps one row per keyword in search_record through the shared DbHelper. insertOrUpdate tries an
 * update first and inserts only when no row matched, so an existing keyword doesn't hit the UNIQUE
 * constraint.
 */
package dao

import android.content.ContentValues
import com.evrato.idphoto.bean.SearchRecordBean

/**
 * Search history, oldest first; one row per keyword.
 */
class SearchRecordDao {
    private val helper = DbHelper.get()

    /**
     * A keyword already in the history only gets its time updated; a new one is inserted.
     */
    fun insertOrUpdate(bean: SearchRecordBean) {
        val db = helper.writableDatabase
        val values = ContentValues().apply { put("time", bean.time) }
        val updated = db.update(DbHelper.TABLE_SEARCH, values, "keyword = ?", arrayOf(bean.keyword))
        if (updated == 0) {
            values.put("keyword", bean.keyword)
            // The bean's id is set only on insert; after an update it keeps whatever value it had.
            bean.id = db.insertOrThrow(DbHelper.TABLE_SEARCH, null, values)
        }
    }

    fun delete(bean: SearchRecordBean): Int {
        // Deletes by keyword, not id, so a bean that never got an id still removes its row.
        return helper.writableDatabase.delete(
            DbHelper.TABLE_SEARCH, "keyword = ?", arrayOf(bean.keyword)
        )
    }

    fun getAll(): List<SearchRecordBean> {
        val list = ArrayList<SearchRecordBean>()
        // Oldest first, with ties broken by id. A keyword searched again moves to the end, because
        // its time was updated.
        helper.readableDatabase.query(
            DbHelper.TABLE_SEARCH, arrayOf("id", "keyword", "time"),
            null, null, null, null, "time ASC, id ASC"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(SearchRecordBean(c.getString(1), c.getLong(2), c.getLong(0)))
            }
        }
        return list
    }
}
