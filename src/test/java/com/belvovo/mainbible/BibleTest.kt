/*
 * Robolectric tests that start the app through its splash screen and then use the book list, the
 * navigate sheet and the chapter reader as a user would. They depend on the bundled assets, which
 * hold five books. The harness helpers run the main looper until views, dialogs and started
 * intents appear. Each test checks the started intent's zero-based extras and what the screen
 * shows: spinner counts, pager position, highlighted index buttons, coloured verses and text size.
 */
package com.belvovo.mainbible

import android.graphics.drawable.Drawable
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BibleTest {

    @Test
    fun tappingABookOpensItsChapters() {
        val books = startApp().findViewById<RecyclerView>(R.id.booksRecyclerView)
        // Row 3 of the book list is John, so the intent must carry that name and book index 3.
        books.rows(R.id.textViewBook)[3].performClick()
        val intent = nextStarted()!!
        assertOpensChapters(intent, "John", 3)
        assertEquals("John", launch<ChaptersActivity>(intent).title)
    }

    @Test
    fun navigateDialogSpinnersRefillEachOtherAndOpenTheVerse() {
        val main = startApp()
        main.findViewById<android.view.View>(R.id.navigateFab).performClick()
        val sheet = waitFor { ShadowDialog.getLatestDialog() as BottomSheetDialog? }
        val book = sheet.findViewById<Spinner>(R.id.spinnerBook)!!
        val chapter = sheet.findViewById<Spinner>(R.id.spinnerChapter)!!
        val verse = sheet.findViewById<Spinner>(R.id.spinnerVerse)!!
        // At the start Genesis and its first chapter are selected, and they give five verses.
        assertEquals(5, book.count)
        assertEquals(5, verse.count)
        book.setSelection(1)
        // Choosing Ruth refills the chapter and verse spinners after the looper runs, so the test
        // waits for the new count instead of checking at once.
        waitUntil { verse.count == 4 }
        assertEquals(2, chapter.count)
        chapter.setSelection(1)
        waitUntil { verse.count == 3 }
        verse.setSelection(2)
        // Running the looper once lets the verse selection reach its listener before Open is
        // tapped.
        waitUntil { true }
        sheet.findViewById<TextView>(R.id.btnOpen)!!.performClick()
        assertFalse(sheet.isShowing)
        // Ruth, chapter index 1, verse index 2 is Ruth 2:3.
        assertOpensChapters(nextStarted()!!, "Ruth", 1, 1, 2)
    }

    @Test
    fun readerShowsAPageAChapterWithTheVerseColouredAndButtonsThatFollow() {
        startApp()
        // The adapter gives verse 2 only to page 1. Every other page gets 999, so that page alone
        // colours a verse.
        val reader = launch<ChaptersActivity>(genesis().putExtra("ChapterIndex", 1).putExtra("VerseIndex", 2))
        val pager = reader.findViewById<ViewPager2>(R.id.chaptersViewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        val buttons = reader.findViewById<android.view.ViewGroup>(R.id.linearLayoutChaptersIndex)
        fun highlighted() = (0 until buttons.childCount).filter {
            // A button counts as highlighted when its background was inflated from the highlighted
            // drawable resource.
            shadowOf(buttons.getChildAt(it).background as Drawable).createdFromResId == R.drawable.ic_index_background_highlighted
        }
        assertEquals(listOf("1", "2"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as TextView).text })
        assertEquals(listOf(1), highlighted())

        val verses = reader.page(1) as RecyclerView
        val rows = verses.rows(R.id.textViewVerse).map { it as TextView }
        // Each row shows the one-based verse number, a dot and a tab, then the text.
        assertEquals("3.\tAnd God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.", rows[2].text)
        fun coloured(list: RecyclerView) = list.rows(R.id.textViewVerse).withIndex()
            .filter { (it.value as TextView).currentTextColor == reader.getColor(R.color.highlightText) }.map { it.index }
        assertEquals(listOf(2), coloured(verses))
        // The default size is 16 sp, so in pixels it is 16 times scaledDensity.
        assertEquals(16f * reader.resources.displayMetrics.scaledDensity, rows[0].textSize)

        // A swipe moves the page through the zoom-out transformer, which the setting turns on.
        pager.beginFakeDrag()
        pager.fakeDragBy(100f)
        assertNotEquals(1f, (verses.parent as android.view.View).scaleX)
        pager.endFakeDrag()

        buttons.getChildAt(0).performClick()
        waitUntil { pager.currentItem == 0 }
        assertEquals(listOf(0), highlighted())
        // Page 0 was built with verse 999, so none of its rows is coloured.
        assertEquals(emptyList<Int>(), coloured(reader.page(0) as RecyclerView))
    }
}
