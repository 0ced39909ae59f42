/*
 * Opens one shared Room database file, garreno.db, at schema version 12, and upgrades a version-11
 * file through Migration11To12. MyDatabase_Impl does by hand what Room would generate: it builds
 * the three tables, registers them with the invalidation tracker and hands out one lazily made DAO
 * of each kind. AttachmentDao writes the Attachments table through the open helper's writable
 * SQLite handle, outside Room's query layer.
 */
package com.garreno.persistence.repository.local

import android.content.ContentValues
import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.download.persistence.DownloadDao
import app.download.persistence.LessonDetailDao
import app.download.persistence.Migration11To12
import com.garreno.persistence.model.attachments.AttachmentItem

/** The app's Room database (version 12): Downloads, Attachments and LessonDetail. */
abstract class MyDatabase : RoomDatabase() {
    abstract fun downloadDao(): com.garreno.persistence.download.DownloadDao
    abstract fun lessonDetailDao(): LessonDetailDao
    abstract fun attachmentDao(): AttachmentDao

    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees the instance another thread
         * published.
         */
        @Volatile
        private var instance: MyDatabase? = null

        /**
         * Double-checked locking: the unlocked read skips the lock once an instance exists. The
         * second read inside the lock stops two threads that both saw null from building two
         * databases. The application context keeps the singleton from holding on to an activity.
         */
        fun getInstance(context: Context): MyDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, MyDatabase::class.java, "garreno.db")
                .addMigrations(Migration11To12()).build().also { instance = it }
        }
    }
}

/** Writes of the Attachments table. */
class AttachmentDao(private val database: RoomDatabase) {
    fun update(item: AttachmentItem) {
        // Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE. The row matched by id has all four
        // columns overwritten, so a null field clears its column.
        database.openHelper.writableDatabase.update(
            "Attachments", 0, ContentValues().apply {
                put("lesson_id", item.lesson_id)
                put("name", item.name)
                put("url", item.url)
                put("filePath", item.filePath)
            }, "id = ?", arrayOf(item.id)
        )
    }

    fun delete(item: AttachmentItem) {
        database.openHelper.writableDatabase.delete("Attachments", "id = ?", arrayOf(item.id))
    }
}

/** What Room's compiler would generate for MyDatabase: the schema and the DAOs. */
@Suppress("ClassName")
class MyDatabase_Impl : MyDatabase() {
    /**
     * Each DAO is built on first request and then reused for the life of this database object.
     */
    private val downloadDao by lazy { DownloadDao(this) }
    private val lessonDetailDao by lazy { LessonDetailDao(this) }
    private val attachmentDao by lazy { AttachmentDao(this) }

    override fun downloadDao(): com.garreno.persistence.download.DownloadDao = downloadDao
    override fun lessonDetailDao(): LessonDetailDao = lessonDetailDao
    override fun attachmentDao(): AttachmentDao = attachmentDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares this version, 12, with the file's version to decide whether to
        // create or migrate. The same string is passed as both the identity hash and the legacy
        // hash.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(12) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `download_ID` INTEGER, " +
                        "`download_status` INTEGER, `download_path` TEXT, `download_created_at` INTEGER, `download_url` TEXT, " +
                        "`product_id` INTEGER, `module_id` INTEGER, " +
                        "`lesson_id` INTEGER, `lesson_name` TEXT, `lesson_type` TEXT, `lesson_thumb` TEXT, `lesson_seen` INTEGER, " +
                        "`lesson_next_lesson_id` INT, `lesson_watermark` INTEGER DEFAULT 0, `lesson_percent_seen` INTEGER DEFAULT 0, " +
                        "`lesson_max_time_seconds` INTEGER DEFAULT 0, `lesson_last_time_seconds` INTEGER DEFAULT 0, " +
                        "`lesson_favorite` INTEGER DEFAULT 0, `panda_key` VARCHAR)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `lesson_id` INTEGER, " +
                        "`name` TEXT, `url` TEXT, `filePath` TEXT)"
                )
                db.execSQL("CREATE TABLE IF NOT EXISTS `LessonDetail` (id INTEGER, description TEXT, PRIMARY KEY(id))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                listOf("Downloads", "Attachments", "LessonDetail").forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Stores the open handle and installs the invalidation tracker on it, so observers
                // learn of writes to the three tables.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, "garreno-12", "garreno-12")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * There are no shadow tables and no views, hence the two empty maps.
     */
    override fun createInvalidationTracker() =
        InvalidationTracker(this, HashMap(), HashMap(), "Downloads", "Attachments", "LessonDetail")

    /**
     * Empties each table but keeps its schema.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        listOf("Downloads", "Attachments", "LessonDetail").forEach { db.execSQL("DELETE FROM `$it`") }
    }
}
