/*
 * Gives the UI the stored favourites as LiveData and runs insert and delete calls through
 * FavRepository on the IO dispatcher.
 */
package com.belvovo.mainbible.ui.favourites

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavouritesViewModel(application: Application) : AndroidViewModel(application) {

    private val favRepository: FavRepository

    init {
        val favDao = FavDatabase.getDatabase(application).favDao()
        favRepository = FavRepository(favDao)
    }

    /**
     * This is declared after init so favRepository is already assigned; Kotlin runs initializers
     * in source order.
     */
    val allFavVerses: LiveData<List<Fav>> = favRepository.allFavVerses

    /**
     * Each write is launched in viewModelScope and returns its Job; the work is cancelled when the
     * ViewModel is cleared.
     */
    fun insert(fav: Fav) = viewModelScope.launch(Dispatchers.IO) {
        favRepository.insert(fav)
    }

    fun delete(fav: Fav) = viewModelScope.launch(Dispatchers.IO) {
        favRepository.delete(fav)
    }

    fun deleteAll() = viewModelScope.launch(Dispatchers.IO) {
        favRepository.deleteAll()
    }

}
