/*
 * Shows each verse of one chapter as a numbered row and routes verse actions to the owning
 * fragment. It can highlight one verse and opens a popup menu when a row is tapped. Each verse's
 * position doubles as its zero-based verse index. That index is used for highlighting, for the
 * printed "chapter:verse" reference and for bookmarks. The highlight colour is resolved once at
 * construction, so every bind reuses it.
 */
package com.belvovo.mainbible.chapters

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.Bible
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

class ChapterRecyclerAdapter(
    private val _context: Context,
    private val chaptersFragment: ChaptersFragment,
    private val _bookName: String,
    private val _bookIndex: Int,
    private val _chapterNo: Int,
    private val _chapter: Bible.Chapter,
    private val _verseIndex: Int,
    private val _textSize: Float
) : RecyclerView.Adapter<ChapterRecyclerAdapter.ChapterHolder>() {

    private val repository: FavRepository
    private val _highlightColor: Int

    /**
     * The highlight colour is read from resources once here rather than on every bind.
     */
    init {
        val dao = FavDatabase.getDatabase(_context.applicationContext).favDao()
        repository = FavRepository(dao)
        _highlightColor = getHighlightColor()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder {
        return ChapterHolder(parent.inflate(R.layout.view_verse))
    }


    /**
     * The label is the one-based number, a tab, then the text: position 0 with text "In the
     * beginning" shows "1.\tIn the beginning". When _verseIndex is 999, no row is highlighted.
     */
    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val verse = _chapter.verses[position]
        holder.tvVerse.text = "${position + 1}.\t${verse.verse}"
        holder.tvVerse.textSize = _textSize
        if (_verseIndex != 999) {
            // getItemViewType returns the position, so every row has its own view type.
            // RecyclerView only reuses a holder for the same type, so a highlighted holder never
            // comes back at another position. That is why the colour never needs resetting.
            if (_verseIndex == getItemViewType(position)) {
                holder.tvVerse.setTextColor(_highlightColor)
            }
        }

        holder.tvVerse.setOnClickListener {
            showPopup(it, verse, position)
        }

    }

    override fun getItemCount(): Int {
        return _chapter.verses.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
    }

    /**
     * The theme-aware getColor overload exists from API 23. Older versions fall back to the
     * theme-less call.
     */
    private fun getHighlightColor(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _context.resources.getColor(R.color.highlightText, _context.theme)
        } else {
            _context.resources.getColor(R.color.highlightText)
        }
    }

    /**
     * verseIndex is the zero-based row position, not a database id. Only the favourite action uses
     * verse.verseid instead.
     */
    private fun showPopup(view: View, verse: Bible.Verse, verseIndex: Int) {
        val popup: PopupMenu =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The constructor that takes a style resource exists from API 22. Older devices
                // get the default popup style.
                PopupMenu(_context, view, Gravity.END, 0, R.style.PopupTheme)
            } else {
                PopupMenu(_context, view, Gravity.END)
            }
        popup.inflate(R.menu.pop_up_menu)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.item_copy -> {
                    // Chapter and verse are stored zero-based, so both get 1 added for display:
                    // _chapterNo 2 and verseIndex 4 give "BookName 3:5".
                    val msg =
                        "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${verseIndex + 1}"
                    chaptersFragment.copy(msg)
                }
                R.id.item_share -> {
                    val msg =
                        "${verse.verse}\n\n$_bookName ${_chapterNo + 1}:${verseIndex + 1}"
                    chaptersFragment.share(msg)
                }
                R.id.item_bookmark -> {
                    // Unlike the displayed reference, the bookmark keeps the zero-based chapter
                    // and verse indices.
                    val bookmark = SharedPrefHandler.Bookmark(
                        _bookName,
                        _bookIndex,
                        _chapterNo,
                        verseIndex
                    )
                    chaptersFragment.saveBookmark(bookmark)
                }
                R.id.item_fav -> {
                    chaptersFragment.addToFav(verse.verseid)

                }
            }
            // Every click reports true, meaning handled, even for an item id not matched above.
            true
        }
        popup.show()


    }

    /**
     * attachToRoot defaults to false because RecyclerView attaches the row view itself. The parent
     * is still passed so the layout's params are applied.
     */
    private fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(this.context).inflate(layout, this, attachToRoot)
    }
}
