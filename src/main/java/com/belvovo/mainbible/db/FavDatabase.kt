/*
 * Room database holding the Fav table, kept as a single instance per process and created lazily by
 * getDatabase, with favDao giving access to the queries.
 */
package com.belvovo.mainbible.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Fav::class], version = 1, exportSchema = false)
abstract class FavDatabase : RoomDatabase() {

    abstract fun favDao(): FavDao

    companion object {
        @Volatile
        private var INSTANCE: FavDatabase? = null

        fun getDatabase(context: Context): FavDatabase {
            // A cached instance is returned without taking the lock; @Volatile makes the stored
            // instance visible to other threads.
            return INSTANCE ?: synchronized(this) {
                // The application context keeps an Activity from being held; the database file is
                // named Favourites.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    FavDatabase::class.java,
                    "Favourites"
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
