package com.belvovo.mainbible.ui.bible

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.DB
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A single shared instance: each show() replaces the context, views and dialog, while the selected
 * indices carry over between calls.
 */
object NavigateDialog : AdapterView.OnItemSelectedListener {

   /**
    * These are 0-based spinner positions; the spinner labels are these values plus one.
    */
   private var selectedBook = 0
   private var selectedChapter = 0
   private var selectedVerse = 0
   private lateinit var spinnerBook: Spinner
   private lateinit var spinnerChapter: Spinner
   private lateinit var spinnerVerse: Spinner
   private lateinit var bottomSheetDialog: BottomSheetDialog
   private lateinit var context: Context
   private lateinit var selectedBookName: String

   fun show(context: Context, _layoutInflater: LayoutInflater) {
      this.context = context
      // The root is null because setContentView supplies the parent.
      val view = _layoutInflater.inflate(R.layout.view_navigate_dialog, null)
      bottomSheetDialog = BottomSheetDialog(this.context)

      bottomSheetDialog.setTitle(this.context.getString(R.string.app_name))
      bottomSheetDialog.setContentView(view)
      bottomSheetDialog.show()

      setUpDialog(view)
   }

   /**
    * Set up navigate dialog and initialize views.
    * First update BookSpinner.
    * Then update selected book's chapter spinner.
    * Lastly update chapter verse spinner.
    */
   private fun setUpDialog(view: View) {
      spinnerBook = view.findViewById(R.id.spinnerBook)
      spinnerChapter = view.findViewById(R.id.spinnerChapter)
      spinnerVerse = view.findViewById(R.id.spinnerVerse)
      // This fills the book, chapter and verse spinners in that order, because each one reads the
      // index chosen in the one before it.
      updateBookSpinner()

      view.findViewById<TextView>(R.id.btnOpen).setOnClickListener {
         bottomSheetDialog.dismiss()
         val intent = Intent(context, ChaptersActivity::class.java)
         // selectedBookName is set only when the book spinner reports a selection, so it must have
         // fired before Open is tapped.
         intent.putExtra("BookName", selectedBookName)
         intent.putExtra("BookIndex", selectedBook)
         // The chapter and verse are sent 0-based; for example, the chapter labelled "3" is sent
         // as 2.
         intent.putExtra("ChapterIndex", selectedChapter)
         intent.putExtra("VerseIndex", selectedVerse)
         context.startActivity(intent)
      }
   }

   /**
    * Update book spinner in the navigation dialog.
    * Set up book spinner data with the old and new testament books.
    */
   private fun updateBookSpinner() {
      val bookList = ArrayList<String>()
      bookList.addAll(DB.books.oldTestament)
      bookList.addAll(DB.books.newTestament)
      val bookAdapter: ArrayAdapter<String> = ArrayAdapter(
         context,
         R.layout.support_simple_spinner_dropdown_item,
         bookList)

      spinnerBook.adapter = bookAdapter
      spinnerBook.onItemSelectedListener = this /// Set selected item listener
      updateChapterSpinner()
   }

   /**
    * Update Chapter spinner in the navigation dialog.
    * Set up chapter spinner data by the currently selected book.
    */
   private fun updateChapterSpinner() {
      val chapterList = ArrayList<String>()
      /// Populate chapter numbers of the currently selected book.
      for (i in 1..DB.bible.books[selectedBook].chapters.size) {
         chapterList.add("$i")
      }

      val chapterAdapter: ArrayAdapter<String> = ArrayAdapter(
         context,
         R.layout.support_simple_spinner_dropdown_item,
         chapterList)

      spinnerChapter.adapter = chapterAdapter
      spinnerChapter.onItemSelectedListener = this
      // The verses are refilled because they depend on the chapter that was just reset.
      updateVerseSpinner()
   }

   /**
    * Update Verse spinner in the navigation dialog.
    * Set up verse spinner data by the currently selected chapter.
    */
   private fun updateVerseSpinner() {
      val verseList = ArrayList<String>()
      /// Populate Verse list of the selected chapter.
      val chapter = DB.bible.books[selectedBook].chapters[selectedChapter]
      for (i in 1..chapter.verses.size) {
         verseList.add("$i")
      }
      val verseAdapter: ArrayAdapter<String> = ArrayAdapter(
         context,
         R.layout.support_simple_spinner_dropdown_item,
         verseList)

      spinnerVerse.adapter = verseAdapter
      spinnerVerse.onItemSelectedListener = this
   }

   /**
    * On navigate dialog spinner's item selected.
    * Check whether a book is selected or a chapter or a verse.
    * Then update the spinners that depend on it.
    */
   override fun onItemSelected(
      parent: AdapterView<*>?,
      view: View?,
      position: Int,
      id: Long
   ) {
      // One listener serves all three spinners, and the parent's identity decides which index
      // changes.
      if (parent == spinnerBook) {
         selectedBook = position
         // Picking a new book resets the chapter and verse to the first ones, because the old
         // indices may exceed the new book's sizes.
         selectedChapter = 0
         selectedVerse = 0
         selectedBookName = parent.getItemAtPosition(position).toString()
         Log.d("BIBLE => ", "selectedBook: $selectedBook")
         updateChapterSpinner()
      } else if (parent == spinnerChapter) {
         selectedChapter = position
         selectedVerse = 0
         Log.d("BIBLE => ", "selectedChapter: $position")
         updateVerseSpinner()
      } else if (parent == spinnerVerse) {
         selectedVerse = position
         Log.d("BIBLE => ", "selectedVerse: $position")
      }
   }

   /**
    * Left empty, so the last selected indices stay in effect.
    */
   override fun onNothingSelected(parent: AdapterView<*>?) {}
}
