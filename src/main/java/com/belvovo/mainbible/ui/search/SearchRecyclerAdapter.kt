/*
 * Shows search hits as verse rows, each with its matched text range colored and a book
 * chapter:verse label below, and a tap opens the chapters screen at that verse. The highlight
 * color is read once at construction. Each holder inflates the same row layout. On bind, the
 * SearchResult at that position fills the row's text, text size and click handler.
 */
package com.belvovo.mainbible.ui.search

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity

class SearchRecyclerAdapter(private var _context: Context,
                            private var _searchResults: List<SearchResult>,
                            private val _textSize: Float) :
    RecyclerView.Adapter<SearchRecyclerAdapter.BibleHolder>() {

    private var highlightColor = 0

    init {
        // Before API 23 (M), getColor takes no theme, so the older single-argument overload is
        // used there.
        highlightColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) _context.resources.getColor(
            R.color.highlightText,
            _context.theme)
        else _context.resources.getColor(R.color.highlightText)
    }

    class BibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout = itemView.findViewById(R.id.layoutVerse)
        val tvVerse: TextView = itemView.findViewById(R.id.textViewVerse)
        val tvVerseDesc: TextView = itemView.findViewById(R.id.textViewVerseDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BibleHolder {
        val view = parent.inflate(R.layout.view_verse_with_desc)
        return BibleHolder(view)
    }

    /**
     * attachToRoot defaults to false because RecyclerView attaches row views itself.
     */
    private fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
    }

    override fun onBindViewHolder(holder: BibleHolder, position: Int) {
        val result = _searchResults[position]
        holder.tvVerse.text = coloredText(result.verse, result.startIndex, result.endIndex)
        // chapterNo and verseNo are zero-based, so one is added for display: chapterNo 2 and
        // verseNo 0 show as "3:1". The intent extras below pass the raw zero-based values.
        holder.tvVerseDesc.text = "${result.bookName} ${result.chapterNo + 1}:${result.verseNo + 1}"
        holder.tvVerse.textSize = _textSize
        holder.layoutVerse.setOnClickListener {
            Log.d("BIBLE => ", "onBindViewHolder Selected Book = " + result)
            val intent = Intent(_context, ChaptersActivity::class.java).apply {
                putExtra("BookName", result.bookName)
                putExtra("BookIndex", result.bookNo)
                putExtra("ChapterIndex", result.chapterNo)
                putExtra("VerseIndex", result.verseNo)
            }
            _context.startActivity(intent)
        }
    }

    /**
     * startIndex is inclusive and endIndex exclusive. Both must lie within the text with start not
     * after end, or setSpan throws. For "In the beginning", 7 and 16 color "beginning".
     */
    private fun coloredText(inputText: String, startIndex: Int, endIndex: Int): Spannable {
        val span: Spannable = SpannableString(
            inputText
        )
        span.setSpan(
            ForegroundColorSpan(highlightColor),
            startIndex, endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return span
    }

    override fun getItemCount() = _searchResults.size
}
