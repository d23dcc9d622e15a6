package com.belvovo.mainbible.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavDao {

    /**
     * Oldest first: a verse added again is replaced, so it moves to the end.
     */
    @Query("SELECT * FROM fav_table ORDER BY rowid")
    fun getAllFav(): LiveData<List<Fav>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fav: Fav)

    @Delete
    suspend fun delete(fav: Fav)

    @Query("DELETE FROM fav_table")
    suspend fun deleteAll()
}
