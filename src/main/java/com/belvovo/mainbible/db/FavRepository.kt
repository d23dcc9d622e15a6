/*
 * Thin layer over FavDao that exposes all favourites as LiveData and forwards suspend insert and
 * delete calls, so these must run inside coroutines.
 */
package com.belvovo.mainbible.db

import android.util.Log
import androidx.lifecycle.LiveData

class FavRepository(private val favDao: FavDao) {

    /**
     * Taken once at construction; Room pushes new lists to observers whenever the table changes.
     */
    val allFavVerses: LiveData<List<Fav>> = favDao.getAllFav()

    suspend fun insert(fav: Fav) {
        favDao.insert(fav)
        Log.d("BIBLE => ", "insert: " + fav.verseId)
    }

    suspend fun delete(fav: Fav) {
        favDao.delete(fav)
    }

    suspend fun deleteAll() {
        favDao.deleteAll()
    }

}
