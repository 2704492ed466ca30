/*
 * Builds a Room database of History rows on first request, caches it in INSTANCE and returns that
 * cached object to later calls. getDatabase attaches a creation callback and the migration from
 * version 1 to 2. When the database file is first created, the callback launches work on the
 * caller's coroutine scope. historyDao gives the queries.
 */
package com.cyvotec.oneui.clip.database

import android.content.Context
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Database(entities = [History::class], version = 2)
abstract class ClipRoomDatabase : RoomDatabase() {

    abstract fun historyDao(): HistoryDao

    private class HistroyDatabaseCallback(private val scope: CoroutineScope)
        : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            println("SupportSQLiteDatabase onCreate()")

            // If INSTANCE is not yet set, nothing is launched; otherwise the DAO work runs on the
            // supplied scope rather than inside onCreate.
            INSTANCE?.let { database ->
                scope.launch {
                    populateDatabase(database.historyDao())
                }
            }
        }

        suspend fun populateDatabase(historyDao: HistoryDao) {
            println("populateDatabase()")
        }
    }

    companion object {
        /**
         * Volatile lets the unlocked read in getDatabase see an instance written by another
         * thread.
         */
        @Volatile
        private var INSTANCE: ClipRoomDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): ClipRoomDatabase {
            // A set instance is returned at once; otherwise the build runs under the companion's
            // lock with the application context, so no Activity is kept alive.
            return INSTANCE ?: synchronized(this) {
                val instance = Room
                    .databaseBuilder(
                        context.applicationContext,
                        ClipRoomDatabase::class.java, "history_database"
                    )
                    .addCallback(HistroyDatabaseCallback(scope))
                    .addMigrations(MIGRATION_1To2)
                    .build()
                INSTANCE = instance
                instance
            }
        }

        /**
         * Moving to version 2 only drops push_clip_table; clip_table is left unchanged, so Room's
         * check after migration needs its old layout to match History.
         */
        val MIGRATION_1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("NaLog", "migrate 1 --> 2")
                database.execSQL("DROP TABLE push_clip_table")
            }
        }
    }
}
