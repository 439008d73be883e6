/*
 * A process-wide SQLite helper opened on the application context. get() builds the single instance
 * lazily with double-checked locking, so concurrent first calls share one object. onCreate builds
 * both tables the first time the database is opened.
 */
package dao

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.evrato.idphoto.base.BaseApplication

/**
 * The app's local database: saved photo records and search history.
 */
class DbHelper private constructor() :
    SQLiteOpenHelper(BaseApplication.context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_RECORD (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, " +
                    "time INTEGER NOT NULL, width INTEGER NOT NULL, height INTEGER NOT NULL, title TEXT)"
        )
        // keyword is UNIQUE, so inserting an existing keyword throws. SearchRecordDao updates
        // first to avoid that.
        db.execSQL(
            "CREATE TABLE $TABLE_SEARCH (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "keyword TEXT NOT NULL UNIQUE, time INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DB_NAME = "idphoto.db"
        private const val DB_VERSION = 1
        const val TABLE_RECORD = "record"
        const val TABLE_SEARCH = "search_record"

        @Volatile
        private var instance: DbHelper? = null

        fun get(): DbHelper = instance ?: synchronized(this) {
            instance ?: DbHelper().also { instance = it }
        }
    }
}
