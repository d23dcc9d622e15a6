/*
 * Lets the user type a query and lists every verse of the loaded bible text that contains it. Each
 * edit of the search box calls searchFor, which cancels the previous job and starts a new scan on
 * a background dispatcher. The scan walks the books, chapters and verses of DB.bible and records
 * where the first match falls in each verse. It then switches to the main thread to install a
 * fresh adapter, show the match count and hide the progress bar. searchJob is the state that links
 * one search to the next.
 */
package com.belvovo.mainbible.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class SearchFragment: Fragment() {
    private lateinit var _etSearch: EditText
    private lateinit var _searchRecyclerView: RecyclerView
    private lateinit var searchRecyclerAdapter: SearchRecyclerAdapter
    /**
     * The 16f default is replaced by the stored text size in onCreateView, and that size is passed
     * to each new adapter.
     */
    private var _textSize: Float = 16f
    private lateinit var _root: View
    private lateinit var _searchProgressBar: ProgressBar
    private lateinit var _tvSearchDesc: TextView
    /**
     * Holds the latest search so that the next keystroke can cancel it. It stays null until the
     * first non-blank query.
     */
    private var searchJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _root = inflater.inflate(R.layout.fragment_search, container, false)
        _searchProgressBar = _root.findViewById(R.id.searchProgressBar)
        _tvSearchDesc = _root.findViewById(R.id.searchResultDesc)
        // The progress bar stays hidden until a non-blank query starts a scan.
        _searchProgressBar.visibility = View.INVISIBLE

        _textSize = SharedPrefHandler.getTextSize(_root.context)
        _searchRecyclerView = _root.findViewById(R.id.searchRecyclerView)
        _searchRecyclerView.layoutManager = LinearLayoutManager(_root.context)
        _searchRecyclerView.addItemDecoration(
            DividerItemDecoration(_root.context, DividerItemDecoration.VERTICAL)
        )

        _etSearch = _root.findViewById(R.id.etSearch)
        _etSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This runs after every change, so each keystroke starts a new search.
            override fun afterTextChanged(s: Editable?) {
                searchFor(s.toString())
            }

        })
        return _root
    }

    private fun setUpRecyclerView(searchResults: List<SearchResult>) {
        // The count is one per matching verse, even when a verse contains the query several times.
        _tvSearchDesc.text = "Match found : ${searchResults.size}"
        // A new adapter is created for every search instead of updating the previous one.
        searchRecyclerAdapter = SearchRecyclerAdapter(_root.context, searchResults, _textSize)
        _searchRecyclerView.adapter = searchRecyclerAdapter
        _searchProgressBar.visibility = View.INVISIBLE
    }

    // Runs the search off the main thread, cancelling any search still running
    private fun searchFor(searchQuery: String) {
        // A blank or whitespace-only query starts nothing and leaves the previous results shown. A
        // non-blank query is matched untrimmed, so its spaces still count.
        if (!searchQuery.trim().isEmpty()) {
            _searchProgressBar.visibility = View.VISIBLE
            searchJob?.cancel()
            // The old job is cancelled before the new one is stored, so only the latest query can
            // reach setUpRecyclerView.
            searchJob = CoroutineScope(Dispatchers.Default).launch {
                searchInBackground(searchQuery)
            }
        }
    }

    private suspend fun searchInBackground(searchQuery: String) {
        val results: MutableList<SearchResult> = mutableListOf()

        // Cancellation is checked once per book, so a cancelled scan can finish the book it is in
        // before stopping.
        DB.bible.books.forEachIndexed { bookIndex, book ->
            // A cancelled search stops here, so it never shows results over a newer one.
            coroutineContext.ensureActive()
            book.chapters.forEachIndexed { chapterIndex, chapter ->
                chapter.verses.forEachIndexed { verseIndex, verse ->
                    if (verse.verse.contains(searchQuery)) {
                        // indexOf finds only the first occurrence. For example, the query "love"
                        // in "God is love" gives start 7 and end 11.
                        val matchStart = verse.verse.indexOf(searchQuery)
                        val matchEnd = matchStart + searchQuery.length
                        val searchResult = SearchResult(
                            verse.verse,
                            DB.getBookName(bookIndex),
                            bookIndex,
                            chapterIndex,
                            verseIndex,
                            matchStart,
                            matchEnd
                        )
                        results.add(searchResult)
                    }
                }
            }
        }
        // The views can only be touched on the main thread, so the collected list is handed over
        // there.
        withContext(Dispatchers.Main) {
            setUpRecyclerView(results)
        }
    }
}
