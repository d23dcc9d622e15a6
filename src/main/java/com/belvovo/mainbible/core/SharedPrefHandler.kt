/*
 * Reads and writes user settings. Display options come from the default preferences, while the
 * ad-removal flag and a single bookmark are kept in the private BiblePrefs file. The bookmark is
 * stored as Gson JSON under one key, so each save replaces the previous bookmark.
 */
package com.belvovo.mainbible.core

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonParseException

object SharedPrefHandler {
    /*
    *  PREFERENCE_FILE = "BiblePrefs" , this file contains informations about removeAd , Bookmarks
    * */

    class Bookmark(val bookName: String, val bookIndex: Int, val chapterIndex: Int, val verseIndex: Int)

    fun isDarkThemeEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        /**
         * Dark theme is on when the user has never set it.
         */
        return prefs.getBoolean("dark_theme", true)
    }

    fun isTransitionEnabled(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean("transition_effects", true)
    }

    fun getTextSize(context: Context): Float {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The size is stored as a string, such as "16", so a value that isn't numeric would make
        // toFloat throw NumberFormatException.
        return prefs.getString("text_size", "16")!!.toFloat()
    }

    // get removeAd flag from sharedPref
    fun isRemoveAdEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences("BiblePrefs", MODE_PRIVATE)
        // The PrimeUser key holds the ad-removal flag; it reads false until setRemoveAdEnabled has
        // stored a value.
        return prefs.getBoolean("PrimeUser", false)
    }

    fun setRemoveAdEnabled(context: Context, status: Boolean) {
        val prefs = context.getSharedPreferences("BiblePrefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("PrimeUser", status)
        // apply commits in memory at once and writes to disk in the background.
        editor.apply()
    }

    fun saveBookmark(context: Context, bookmark: Bookmark) {
        val converter = Gson()
        val bookmarkJson: String = converter.toJson(bookmark)
        Log.d("BIBLE => ", "SaveBookmark: $bookmarkJson")
        val prefs = context.getSharedPreferences("BiblePrefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("BookmarkDetail", bookmarkJson)
        editor.apply()
    }

    fun getBookmark(context: Context): Bookmark? {
        val prefs = context.getSharedPreferences("BiblePrefs", MODE_PRIVATE)
        // When no bookmark has been saved, the empty default makes Gson return null rather than
        // throw.
        val bookmarkJson = prefs.getString("BookmarkDetail", "")
        val converter = Gson()
        return try {
            converter.fromJson(bookmarkJson, Bookmark::class.java)
        } catch (e: JsonParseException) {
            Log.d("BIBLE => ", "getBookmark: Json parsing error ")
            null
        }
    }

}
