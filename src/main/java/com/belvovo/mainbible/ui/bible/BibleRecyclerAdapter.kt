/*
 * Shows book names as rows of a RecyclerView, each in the text size given to the constructor.
 * Tapping a row opens ChaptersActivity with that book's name and list position. onCreateViewHolder
 * inflates the view_book row through a private ViewGroup extension, and onBindViewHolder fills in
 * and wires the holder's text view.
 */
package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity

class BibleRecyclerAdapter(
        private var _context: Context,
        private var _books: MutableList<String>,
        private val _textSize: Float
) : RecyclerView.Adapter<BibleRecyclerAdapter.BibleHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BibleHolder {
      return BibleHolder(parent.inflate(R.layout.view_book))
   }

   /**
    * attachToRoot defaults to false so the row takes the parent's layout params while RecyclerView
    * adds the view itself.
    */
   private fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
      return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
   }

   override fun onBindViewHolder(holder: BibleHolder, position: Int) {
      holder.tvBookName.text = _books[position] // Book name.
      holder.tvBookName.textSize = _textSize   // Set user defined text size.
      // The listener captures position as it was at bind time, and _books is read again when the
      // row is tapped.
      holder.tvBookName.setOnClickListener {
         Log.d("BIBLE => ", "onBindViewHolder Selected Book = ${_books[position]}")
         // Open ChaptersActivity to show all chapter of the selected book.
         val intent = Intent(_context, ChaptersActivity::class.java)
         intent.putExtra("BookName", _books[position])
         // BookIndex is the row's place in _books, so it identifies the book only by the order of
         // that list.
         intent.putExtra("BookIndex", position)
         _context.startActivity(intent)
      }
   }

   override fun getItemCount() = _books.size

   class BibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      /**
       * Looked up once per holder, so rebinding a recycled row skips findViewById.
       */
      val tvBookName: TextView = itemView.findViewById(R.id.textViewBook)
   }
}
