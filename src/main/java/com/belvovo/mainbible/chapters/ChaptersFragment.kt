/*
 * Shows one chapter of a book as a scrolling list of verses. It also offers copy, share, favourite
 * and bookmark actions, which the list adapter can call because it is handed this fragment.
 * newInstance packs the book, chapter, verse and text size into the arguments, onCreate reads them
 * back, and onCreateView inflates the layout, makes the view model and builds the list from DB
 * using those indexes. When a verse is given, a delayed smooth scroll brings it to the top. Each
 * action reports back through a snackbar anchored to the activity's banner layout.
 */
package com.belvovo.mainbible.chapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.belvovo.mainbible.ui.favourites.FavouritesViewModel
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChaptersFragment : Fragment() {
    /**
     * Filled only from the Bundle keys written by newInstance, so the key strings there and in
     * onCreate must match.
     */
    private var _bookIndex: Int = 0
    private var _chapterIndex: Int = 0
    private var _verseIndex: Int = 0
    private var _textSize: Float = 0f
    private lateinit var favouritesViewModel: FavouritesViewModel
    private lateinit var _root: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its default of 0, so the first chapter of the first
        // book opens and the list still scrolls, since only 999 skips the scroll.
        arguments?.let {
            _bookIndex = it.getInt("book")
            _chapterIndex = it.getInt("chapter")
            _verseIndex = it.getInt("verse")
            _textSize = it.getFloat("textSize")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _root = inflater.inflate(R.layout.fragment_chapters, container, false)
        // Calling create on the factory builds a fresh view model each time the view is created
        // rather than reusing a stored one.
        favouritesViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!).create(FavouritesViewModel::class.java)
        setUpChapterRecyclerView()
        return _root
    }

    private fun setUpChapterRecyclerView() {
        val chapterRecycler = _root.findViewById<RecyclerView>(R.id.chapterRecyclerView)
        val bookName = DB.getBookName(_bookIndex)
        // Both indexes are used as list positions without checks, so an index out of range throws
        // here.
        val chapter = DB.bible.books[_bookIndex].chapters[_chapterIndex]
        val adapter = ChapterRecyclerAdapter(_root.context, this, bookName, _bookIndex, _chapterIndex, chapter, _verseIndex, _textSize)
        val layoutManager = LinearLayoutManager(_root.context)
        chapterRecycler.adapter = adapter
        chapterRecycler.layoutManager = layoutManager
        chapterRecycler.addItemDecoration(DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL))

        // 999 means no verse was selected; otherwise scroll to it after the list is laid out
        if (_verseIndex != 999) {
            // The 200 ms delay gives the list time to lay out before scrolling, and the verse
            // index is passed directly as the adapter position.
            Handler(Looper.getMainLooper()).postDelayed({
                snapToPosition(chapterRecycler, _verseIndex)
            }, 200)
        }
    }

    /**
     * Both snap preferences are overridden, so the target item lines up with the list's start (the
     * default) instead of merely scrolling into view.
     */
    private fun snapToPosition(rv: RecyclerView, position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        val scroller = object : LinearSmoothScroller(rv.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
            override fun getHorizontalSnapPreference(): Int = snapMode
        }
        scroller.targetPosition = position
        // Nothing happens if the list has no layout manager.
        rv.layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * For verse "A" the clipboard gets "A", a blank line, then the share_app_message text followed
     * directly by the store link, with no separator added between them.
     */
    fun copy(verse: String) {
        val copyMessage = resources.getString(R.string.share_app_message)
        val appLink =
            "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName
        val message = "$verse\n\n$copyMessage$appLink"
        val clipboard: ClipboardManager =
            _root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Verse", message)
        clipboard.setPrimaryClip(clip)
        showSnackBar(_root.resources.getString(R.string.copied))
    }

    /**
     * Builds the same message as copy and sends it through a chooser, so the user picks the
     * receiving app.
     */
    fun share(verse: String) {
        val shareMessage = resources.getString(R.string.share_app_message)
        val appLink =
            "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName
        val message = "$verse\n\n$shareMessage$appLink"
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            putExtra(Intent.EXTRA_TEXT, message)
        }
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_title))
        startActivity(shareIntent)
    }

    fun addToFav(verseId: String) {
        // The insert runs on the IO pool in a scope not tied to the fragment, so it goes on even
        // after the user leaves the screen.
        CoroutineScope(Dispatchers.IO).launch {
            val fav = Fav(verseId)
            favouritesViewModel.insert(fav)
            // The snackbar touches views, so it is shown back on the main thread, in the fragment's
            // scope: once the fragment is destroyed (the user left the screen) it is not shown.
            lifecycleScope.launch {
                showSnackBar(_root.resources.getString(R.string.added_to_fav))
            }
        }
    }

    fun saveBookmark(bookmark: SharedPrefHandler.Bookmark) {
        // The bookmark is saved on the calling thread before the snackbar is shown.
        SharedPrefHandler.saveBookmark(requireContext(), bookmark)
        showSnackBar(requireContext().getString(R.string.bookmark_saved))
    }

    private fun showSnackBar(message: String) {
        val snackbar: Snackbar =
            Snackbar.make(activity?.findViewById<View>(R.id.bannerAdLayout)!!, message, Snackbar.LENGTH_SHORT)
        snackbar.anchorView = activity?.findViewById(R.id.bannerAdLayout)
        snackbar.animationMode = Snackbar.ANIMATION_MODE_SLIDE
        snackbar.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(bookIndex: Int, chapterIndex: Int, verseIndex: Int, textSize: Float) =
            ChaptersFragment().apply {
                arguments = Bundle().apply {
                    putInt("book", bookIndex)
                    putInt("chapter", chapterIndex)
                    putInt("verse", verseIndex)
                    putFloat("textSize", textSize)
                }
            }
    }
}
