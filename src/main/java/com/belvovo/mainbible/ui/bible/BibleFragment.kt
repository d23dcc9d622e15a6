package com.belvovo.mainbible.ui.bible

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.MainActivity
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * This is the bible tab which shows all
 * book in the main bible.
 * It is shown in recyclerView and a FAB opens a
 * dialog to navigate to certain verse.
 */
class BibleFragment : Fragment() {

   /**
    * The root view is kept because setUpRecyclerView and setUpNavigateFab both read it after
    * inflation.
    */
   private lateinit var _root: View
   private var _books: MutableList<String> = mutableListOf()
   private lateinit var _inflater: LayoutInflater
   private var _container: ViewGroup? = null
   private lateinit var _bibleRecyclerAdapter: BibleRecyclerAdapter

   override fun onCreateView(
           inflater: LayoutInflater,
           container: ViewGroup?,
           savedInstanceState: Bundle?
   ): View {
      // _container stays null when no container is given.
      container?.let { _container = container }
      _inflater = inflater
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      _root = inflater.inflate(R.layout.fragment_bible, container, false)
      try {
         // Old Testament books come first, then New Testament books, so a list position is the
         // book index the adapter sends on. If the database is not initialised, _books stays empty
         // and the list shows nothing while the app restarts.
         _books = (DB.books.oldTestament + DB.books.newTestament).toMutableList()
      } catch (e: UninitializedPropertyAccessException) {

         // Bible Database is not init, restart the app to auto initialization
         (activity as MainActivity).restartApp()
      }
      setUpRecyclerView()
      setUpNavigateFab()

      return _root
   }

   /**
    * Prepare and populate data to recyclerView
    */
   private fun setUpRecyclerView() {
      val textSize = SharedPrefHandler.getTextSize(_root.context)

      val booksRecyclerView: RecyclerView = _root.findViewById(R.id.booksRecyclerView)

      _bibleRecyclerAdapter = BibleRecyclerAdapter(_root.context, _books, textSize)
      val linearLayoutManager = LinearLayoutManager(_root.context)
      booksRecyclerView.adapter = _bibleRecyclerAdapter
      booksRecyclerView.layoutManager = linearLayoutManager
      val dividerItemDecoration = DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL)
      booksRecyclerView.addItemDecoration(dividerItemDecoration)

      /// Hide navigate FAB icon when scroll down, show navigate FAB icon when scroll up
      booksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
         override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // view is null before onCreateView returns and after the view is destroyed; the let
            // skips the scroll handling then, or when the layout has no FAB.
            view?.findViewById<FloatingActionButton>(R.id.navigateFab)?.let {
               // A positive dy means the content moved up, so the user scrolled down. Any other
               // scroll, including dy of 0, shows a hidden FAB again.
               if (dy > 0) {
                  if (it.isShown) {
                     it.hide()
                  }
               } else if (!it.isShown) {
                  it.show()
               }
            }
         }
      })
   }

   /**
    * Initialize FAB and add onClick listener to it
    */
   private fun setUpNavigateFab() {
      val fab: FloatingActionButton = _root.findViewById(R.id.navigateFab)
      fab.setOnClickListener {
         // The dialog inflates its own layout with this fragment's inflater.
         NavigateDialog.show(_root.context, _inflater)
      }
   }
}
