/*
 * Checks the app's first screen after the splash screen has loaded the assets. The dark theme is
 * on by default, the Bible tab is the start destination and lists the five bundled books, and the
 * bottom bar shows four labels. shownWords walks the view tree and keeps only the texts that are
 * actually visible, which hides labels kept inside the bar but not shown.
 */
package com.belvovo.mainbible

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashReadsTheAssetsAndOpensTheBibleTab() {
        val main = startApp()
        // The dark-theme preference defaults to on, so night mode is forced.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val nav = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.navigation_bible, nav.navController.currentDestination!!.id)
        val books = main.findViewById<RecyclerView>(R.id.booksRecyclerView)
        assertEquals(listOf("Genesis", "Ruth", "Psalms", "John", "1 John"), books.texts(R.id.textViewBook))
        val bar = main.findViewById<View>(R.id.nav_view)
        assertEquals(listOf("Bible", "Favourites", "Search", "More"), shownWords(bar))
        println("${main.javaClass.simpleName}, ${main.supportActionBar!!.title} tab: ${books.texts(R.id.textViewBook)}")
    }

    private fun shownWords(view: View): List<String> = when {
        view is TextView -> listOfNotNull(view.text.toString().takeIf { view.isShown })
        // The function recurses through every child, so labels nested at any depth are collected
        // in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { shownWords(view.getChildAt(it)) }
        else -> emptyList()
    }
}
