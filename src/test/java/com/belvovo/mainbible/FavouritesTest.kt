/*
 * Robolectric tests of the verse popup menu, the bookmark menu item and the Favourites tab.
 * Favourites live in Room and are read through FavouritesViewModel's LiveData, which only updates
 * while something observes it, so the tests add a no-op observer and poll with waitUntil. Verse
 * ids follow the Bible.Verse layout: two digits for the book, three for the chapter, then the
 * verse, all zero-based. The test also checks that adding or removing a favourite still finishes
 * after the screen is destroyed, without a crash on the main thread.
 */
package com.belvovo.mainbible

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.ui.favourites.FavouritesFragment
import com.belvovo.mainbible.ui.favourites.FavouritesViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * Copy and share both end the text with this line, after a blank line.
     */
    private val link = "Read the Bible with this app: https://play.google.com/store/apps/details?id=com.belvovo.mainbible"
    private val genesis11 = "In the beginning God created the heaven and the earth."

    /**
     * This throws if nothing has been copied, because the primary clip is then null.
     */
    private fun clipboard() = (app().getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()

    /** Taps a row and picks [item] from the menu that it opens. */
    private fun pick(row: View, item: Int) {
        row.performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        // The menu action posts work to the main looper, and one idle round lets it finish.
        waitUntil { true }
    }

    @Test
    fun verseMenuCopiesSharesBookmarksAndAddsToFavourites() {
        startApp()
        val reader = launched<ChaptersActivity>(genesis())
        val verses = reader.get().page(0) as RecyclerView
        pick(verses.rows(R.id.textViewVerse)[0], R.id.item_copy)
        // The copied text is the verse, a blank line, the one-based reference, a blank line, then
        // the promotion line.
        assertEquals("$genesis11\n\nGenesis 1:1\n\n$link", clipboard())

        pick(verses.rows(R.id.textViewVerse)[0], R.id.item_share)
        // Share starts a chooser, and chosen() unwraps the ACTION_SEND intent inside it.
        val send = nextStarted()!!.chosen()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("$genesis11\n\nGenesis 1:1\n\n$link", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Bible verse", send.getStringExtra(Intent.EXTRA_SUBJECT))

        pick(verses.rows(R.id.textViewVerse)[2], R.id.item_bookmark)
        val bookmark = SharedPrefHandler.getBookmark(app())!!
        // Row 2 of Genesis chapter 1 is saved as book 0, chapter 0, verse 2.
        assertEquals(listOf(0, 0, 2), listOf(bookmark.bookIndex, bookmark.chapterIndex, bookmark.verseIndex))

        pick(verses.rows(R.id.textViewVerse)[4], R.id.item_fav)
        val saved = FavouritesViewModel(app()).allFavVerses.apply { observeForever {} }
        // Row 4 of Genesis chapter 1 gives the id 00 + 000 + 4, which is 0000004.
        waitUntil { Fav("0000004") in saved.value.orEmpty() }

        // Leaving the reader right after adding one still saves it, and nothing crashes.
        assertNoCrash {
            verses.rows(R.id.textViewVerse)[3].performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.item_fav, 0)
            reader.pause().stop().destroy()
            waitUntil { Fav("0000003") in saved.value.orEmpty() }
        }
    }

    @Test
    fun bookmarkItemOpensTheSavedVerseOrSaysThereIsNone() {
        val main = startApp()
        shadowOf(main).clickMenuItem(R.id.item_bookmark)
        assertEquals("No bookmark saved", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        SharedPrefHandler.saveBookmark(main, SharedPrefHandler.Bookmark("Psalms", 2, 1, 3))
        shadowOf(main).clickMenuItem(R.id.item_bookmark)
        assertOpensChapters(nextStarted()!!, "Psalms", 2, 1, 3)
    }

    @Test
    fun favouritesTabListsNewestFirstRemovesAndDeletesAll() {
        val controller = startedApp()
        val main = controller.get()
        val model = FavouritesViewModel(app())
        // Each write is joined, so the table holds exactly these two rows before the tab reads it.
        runBlocking {
            model.deleteAll().join()
            model.insert(Fav("0000000")).join()
            // 0300003 is book 3 (John), chapter 0, verse 3, which shows as John 1:4. It was
            // inserted last, so it heads the newest-first list.
            model.insert(Fav("0300003")).join()
        }
        val fragment = main.openTab(R.id.navigation_favourites) as FavouritesFragment
        val tab = fragment.requireView()
        val list = tab.findViewById<RecyclerView>(R.id.favRecyclerView)
        waitUntil { list.childCount == 2 }
        // An older list whose rebuild ends last, off the main thread, leaves the rows as they are.
        thread { fragment.fetchVerseDetailsById(listOf(Fav("0000000"))) }.join()
        // The count is checked before and after the looper runs, so an update posted by the late
        // rebuild would show up in either check.
        assertEquals(2, list.adapter!!.itemCount)
        waitUntil { true }
        assertEquals(listOf("In him was life; and the life was the light of men.", genesis11), list.texts(R.id.textViewVerse))
        assertEquals(listOf("John 1:4", "Genesis 1:1"), list.texts(R.id.textViewVerseDesc))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.favLoadingProgressBar).visibility)

        list.rows(R.id.layoutVerse)[1].performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // On a favourite, the menu shows only the visible items. Bookmark is hidden, and the
        // favourite item reads as a removal.
        assertEquals(listOf("Copy", "Share", "Remove from favourites"),
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title })
        menu.performIdentifierAction(R.id.item_copy, 0)
        assertEquals("$genesis11\n\nGenesis 1:1\n\n$link", clipboard())
        // Row 1 is Genesis 1:1, so removing it leaves only John 1:4.
        pick(list.rows(R.id.layoutVerse)[1], R.id.item_fav)
        waitUntil { list.childCount == 1 }
        assertEquals(listOf("John 1:4"), list.texts(R.id.textViewVerseDesc))

        fun deleteAllSheet(): BottomSheetDialog {
            tab.findViewById<View>(R.id.deleteAllFab).performClick()
            return ShadowDialog.getLatestDialog() as BottomSheetDialog
        }
        val no = deleteAllSheet()
        no.findViewById<Button>(R.id.btnNo)!!.performClick()
        assertFalse(no.isShowing)
        // The looper runs here so that any delete wrongly started by No would have time to take
        // effect before the row count is checked.
        waitUntil { true }
        assertEquals(1, list.childCount)
        deleteAllSheet().findViewById<Button>(R.id.btnYes)!!.performClick()
        // Once the list is empty, the tab shows the empty-state layout and hides the delete-all
        // button.
        waitUntil { tab.findViewById<View>(R.id.noFavLayout).visibility == View.VISIBLE }
        assertEquals(0, list.childCount)
        assertFalse(tab.findViewById<View>(R.id.deleteAllFab).isShown)

        // Leaving the tab right after removing one still removes it, and nothing crashes.
        runBlocking { model.insert(Fav("0000000")).join() }
        waitUntil { list.childCount == 1 }
        assertNoCrash {
            list.rows(R.id.layoutVerse)[0].performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.item_fav, 0)
            controller.pause().stop().destroy()
            // A new observer on the model's LiveData confirms that the table really became empty
            // after the activity was destroyed.
            val saved = model.allFavVerses.apply { observeForever {} }
            waitUntil { saved.value?.isEmpty() == true }
        }
    }
}
