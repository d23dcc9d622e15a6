/*
 * Robolectric tests of the Search tab. A search runs in the background while a progress bar is
 * shown, then fills the list and the "Match found" line. The tests check case-sensitive substring
 * matching, the coloured span over the match, the intent a result opens, and that blank input
 * keeps the previous results. The last test swaps DB.bible for a list that blocks on first access,
 * so an older search ends last, and checks that its results do not replace the newer ones.
 */
package com.belvovo.mainbible

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.DB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var tab: View

    private fun search(text: String): RecyclerView {
        tab.findViewById<EditText>(R.id.etSearch).setText(text)
        // The search is done once its progress bar is no longer visible.
        waitUntil { tab.findViewById<View>(R.id.searchProgressBar).visibility != View.VISIBLE }
        return tab.findViewById(R.id.searchRecyclerView)
    }

    private fun desc() = tab.findViewById<TextView>(R.id.searchResultDesc).text.toString()

    @Test
    fun typedTextFindsEveryVerseWithTheMatchColouredAndOpensIt() {
        tab = startApp().openTab(R.id.navigation_search).requireView()
        val list = search("beginning")
        // Four verses contain "beginning", listed in book, chapter and verse order.
        assertEquals("Match found : 4", desc())
        assertEquals(listOf("Genesis 1:1", "John 1:1", "John 1:2", "1 John 1:1"), (0..3).map {
            list.row(it).findViewById<TextView>(R.id.textViewVerseDesc).text.toString() })
        val verse = list.row(3).findViewById<TextView>(R.id.textViewVerse)
        val text = verse.text as Spanned
        // Exactly one coloured span is allowed, and it covers only the matched word.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(tab.context.getColor(R.color.highlightText), span.foregroundColor)
        assertEquals("beginning", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))

        list.row(2).performClick()
        // Row 2 is John 1:2, which opens as book 3, chapter 0, verse 1.
        assertOpensChapters(nextStarted()!!, "John", 3, 0, 1)
    }

    @Test
    fun matchingIsCaseSensitiveAndBlankTextChangesNothing() {
        tab = startApp().openTab(R.id.navigation_search).requireView()
        // Matching is case-sensitive, so the capitalised word finds nothing.
        assertEquals(0, search("Beginning").adapter!!.itemCount)
        assertEquals("Match found : 0", desc())
        search("Boaz")
        assertEquals("Match found : 2", desc())
        // Whitespace-only text starts no search, so the two Boaz results stay.
        assertEquals(2, search("   ").adapter!!.itemCount)
        assertEquals("Match found : 2", desc())
    }

    @Test
    fun anOlderSearchEndingLastDoesNotReplaceTheNewerResults() {
        tab = startApp().openTab(R.id.navigation_search).requireView()
        // The first scan to start waits inside the text until the newer search has shown its results.
        val books = DB.bible.books
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        DB.bible = Bible(object : AbstractList<Bible.Book>() {
            override val size get() = books.size
            override fun get(index: Int): Bible.Book {
                if (started.count > 0) { started.countDown(); release.await() }
                return books[index]
            }
        })
        tab.findViewById<EditText>(R.id.etSearch).setText("Boaz")
        started.await()
        search("beginning")
        assertEquals("Match found : 4", desc())
        release.countDown()
        // The sleep gives the released background scan real time to finish, and the idle then runs
        // whatever it posted to the main thread.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals("Match found : 4", desc())
    }
}
