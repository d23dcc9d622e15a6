/*
 * Applies the stored light or dark theme, then reads two bundled JSON assets on an IO coroutine,
 * parses them with Gson into DB.books and DB.bible, and opens MainActivity on the main thread.
 * MainActivity starts only after both assignments finish, so a parse error keeps the app on the
 * splash screen.
 */
package com.belvovo.mainbible

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.Books
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Night mode is set before super.onCreate so that this activity and later ones are created
    // with the chosen theme.
    if (SharedPrefHandler.isDarkThemeEnabled(applicationContext)) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)

    // This scope is not tied to the activity's lifecycle, so loading continues even if the
    // activity is destroyed first.
    CoroutineScope(Dispatchers.IO).launch {
      readJson(applicationContext)
    }
  }

  private suspend fun readJson(context: Context) {
    // Both files are read one after the other on the IO dispatcher; either one comes back null if
    // its asset cannot be opened.
    val booksJson = readFileInBackground(context, "Books.json")
    val bibleJson = readFileInBackground(context, "Bible.json")

    val gson = Gson()
    try {
      DB.books = gson.fromJson(booksJson, Books::class.java)
      DB.bible = gson.fromJson(bibleJson, Bible::class.java)
      openAppInMainThread()
    } catch (e: JsonParseException) {
      Log.d("BIBLE => ", "readJson: Json parsing error ")
    }
  }

  private fun readFileInBackground(context: Context, fileName: String): String? {
    return try {
      val inputStream: InputStream = context.assets.open(fileName)
      // use closes the reader, and with it the asset stream, even when readText throws.
      BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader -> reader.readText() }
    } catch (e: IOException) {
      e.printStackTrace()
      null
    }
  }

  private suspend fun openAppInMainThread() {
    // The caller runs on IO, so starting the activity and finishing this one are moved to the main
    // dispatcher.
    withContext(Dispatchers.Main) {
      openApp()
    }
  }

  private fun openApp() {
    startActivity(Intent(this, MainActivity::class.java))
    // finish removes the splash screen from the back stack, so pressing Back in MainActivity does
    // not return here.
    finish()
  }
}
