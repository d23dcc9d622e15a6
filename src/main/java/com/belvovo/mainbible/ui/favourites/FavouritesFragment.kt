/*
 * Shows the user's favourite verses. It observes the view model's list of Fav ids and turns each
 * id into verse text off the main thread. The results fill a list that backs the recycler adapter.
 * The adapter is given this fragment, which exposes copy, share and removeFromFav for its rows;
 * removals and delete-all go through the view model. A delete-all button hides while scrolling
 * down and asks for confirmation in a bottom sheet. onCreateView must set _root and the adapter
 * before any of these run.
 */
package com.belvovo.mainbible.ui.favourites

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.SharedPrefHandler
import com.belvovo.mainbible.db.Fav
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavouritesFragment : Fragment() {

    lateinit var favouritesViewModel: FavouritesViewModel
    /**
     * Holds the latest list from the observer. fetchVerseDetailsById compares its argument to this
     * by identity to drop results from older emissions.
     */
    lateinit var allFavVersesId: List<Fav>

    lateinit var _root: View
    private lateinit var _inflater: LayoutInflater
    private var _container: ViewGroup? = null
    private var _textSize: Float = 0.0f

    private lateinit var favRecyclerAdapter: FavouritesRecyclerAdapter
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned, and the adapter is notified after each refill.
     */
    private val allFavVerses = mutableListOf<FavVerse>()
    private lateinit var favLoadingProgressBar: ProgressBar
    private lateinit var noFavLayout: ConstraintLayout

    private lateinit var bottomSheetDialog: BottomSheetDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _inflater = inflater
        if (container != null) {
            _container = container
        }

        _root = inflater.inflate(R.layout.fragment_favourites, container, false)
        // Read once per view creation, so a changed text size applies only when the view is
        // rebuilt.
        _textSize = SharedPrefHandler.getTextSize(_root.context)

        favLoadingProgressBar = _root.findViewById(R.id.favLoadingProgressBar)
        noFavLayout = _root.findViewById(R.id.noFavLayout)

        // The !! throws if the fragment has no activity at this point.
        favouritesViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity?.application!!)
                .create(FavouritesViewModel::class.java)

        favLoadingProgressBar.visibility = View.VISIBLE
        noFavLayout.visibility = View.INVISIBLE

        view?.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.hide()

        favouritesViewModel.allFavVerses.observe(viewLifecycleOwner) {
            allFavVersesId = it

            // Each emission starts its own job on the Default dispatcher, so several fetches can
            // overlap; the identity check in fetchVerseDetailsById keeps only the newest.
            CoroutineScope(Dispatchers.Default).launch {
                fetchVerseDetailsById(allFavVersesId)
            }
        }

        // Must run here so favRecyclerAdapter exists before any fetch posts notifyDataSetChanged
        // to the main thread.
        setUpRecyclerView()

        return _root
    }

    /**
     * Called after every non-empty result, so the click listener is replaced each time. Each click
     * builds a fresh dialog and stores it in bottomSheetDialog.
     */
    private fun setUpDeleteAllFab() {
        val deleteAllFab = _root.findViewById<FloatingActionButton>(R.id.deleteAllFab)
        deleteAllFab.setOnClickListener {
            val viewDialog = _inflater.inflate(R.layout.view_delete_all_dialog, null)

            bottomSheetDialog = BottomSheetDialog(_root.context)
            bottomSheetDialog.setTitle(_root.context.getString(R.string.app_name))

            viewDialog.findViewById<Button>(R.id.btnYes).setOnClickListener {
                favouritesViewModel.deleteAll()
                bottomSheetDialog.dismiss()
            }

            viewDialog.findViewById<Button>(R.id.btnNo).setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(viewDialog)
            bottomSheetDialog.show()
        }
    }

    private fun setUpRecyclerView() {
        val recyclerView = _root.findViewById<RecyclerView>(R.id.favRecyclerView)
        favRecyclerAdapter = FavouritesRecyclerAdapter(
            _root.context,
            this,
            allFavVerses,
            _textSize
        )
        val linearLayoutManager = LinearLayoutManager(_root.context)
        recyclerView.adapter = favRecyclerAdapter
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                _root.context,
                DividerItemDecoration.VERTICAL
            )
        )

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val deleteAllFab = view?.findViewById<FloatingActionButton>(R.id.deleteAllFab)

                if (deleteAllFab != null) {
                    // A positive dy means scrolling down, which hides the button. Any other dy
                    // shows it, including 0, which RecyclerView passes after a layout change.
                    if (dy > 0) {
                        if (deleteAllFab.isShown) {
                            deleteAllFab.hide()
                        }
                    } else if (!deleteAllFab.isShown) {
                        deleteAllFab.show()
                    }
                }
            }

        })
    }

    fun fetchVerseDetailsById(favIds: List<Fav>) {
        val verseDetails = mutableListOf<FavVerse>()

        // The list is walked from its end, so the last Fav in the emitted list becomes the first
        // row.
        for (fav in favIds.reversed()) {
            val id = fav.verseId

            // Verse id layout: two-digit book, three-digit chapter, then the verse number
            val book: Int = id.substring(startIndex = 0, endIndex = 2).toInt()
            // Example: id "01012005" gives book "01" → 1, chapter "012" → 12, verse "005" → 5. An
            // id shorter than five characters or with non-digits throws here.
            val chapter: Int = id.substring(startIndex = 2, endIndex = 5).toInt()
            val verse: Int = id.substring(startIndex = 5).toInt()

            val bookName = DB.getBookName(book)
            // The parsed numbers are used directly as list indices, so an out-of-range value
            // throws on the background coroutine.
            val verseContent = DB.bible.books[book].chapters[chapter].verses[verse].verse
            Log.d("BIBLE => ", "fetchVerseDetailsById: $bookName : $chapter.$verse")
            verseDetails.add(FavVerse(verseContent, bookName, book, chapter, verse, id))
        }

        // This function runs on a background dispatcher, so the list and view changes are posted to
        // the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // A newer emission may have been posted meanwhile; an older one is not shown over it.
            if (favIds !== allFavVersesId) return@launch
            allFavVerses.clear()
            allFavVerses.addAll(verseDetails)
            // Hidden once the first result arrives, whether or not it is empty.
            favLoadingProgressBar.visibility = View.GONE

            // Both branches notify the adapter, so rows from an earlier, longer list are cleared
            // when the list empties.
            if (verseDetails.size != 0) {
                noFavLayout.visibility = View.INVISIBLE
                favRecyclerAdapter.notifyDataSetChanged()
                view?.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.show()
                setUpDeleteAllFab()
            } else {
                noFavLayout.visibility = View.VISIBLE
                favRecyclerAdapter.notifyDataSetChanged()
                view?.findViewById<FloatingActionButton>(R.id.deleteAllFab)?.hide()
            }
        }
    }

    fun copy(verse: String) {
        // Built the same way as in share: the verse, a blank line, the app message, and a store
        // link made from this app's package name.
        val shareMsg: String = verse + "\n\n" +
                resources.getString(R.string.share_app_message) +
                "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName

        val clipboard =
            _root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Verse" is only the clip's label; shareMsg is the copied text.
        val clip = ClipData.newPlainText("Verse", shareMsg)
        clipboard.setPrimaryClip(clip)

        val message = _root.resources.getString(R.string.copied)
        showSnackBar(message)
    }

    fun share(verse: String) {
        val shareMsg: String = verse + "\n\n" +
                resources.getString(R.string.share_app_message) +
                "https://play.google.com/store/apps/details?id=" + requireActivity().applicationContext.packageName

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg)
        // createChooser shows the app picker on every share instead of reusing a default app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)))
    }

    fun removeFromFav(verseId: String) {
        // The delete runs on the IO dispatcher; the snackbar must then be shown from the main
        // thread, and only while the fragment lives.
        CoroutineScope(Dispatchers.IO).launch {
            // Only the verse id is known here, so a Fav is built from it for the delete.
            val fav = Fav(verseId)
            favouritesViewModel.delete(fav)

            // lifecycleScope runs on the main thread and is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch {
                val message = _root.resources.getString(R.string.removed_from_fav)
                showSnackBar(message)
            }
        }
    }

    fun showSnackBar(message: String) {
        // requireView throws if the view is already gone. The snackbar is made from the button's
        // view and anchored to it, so it appears above the button instead of covering it.
        val fab = requireView().findViewById<View>(R.id.deleteAllFab)
        val snackbar: Snackbar = Snackbar.make(fab, message, Snackbar.LENGTH_SHORT)
        snackbar.anchorView = view?.findViewById<View>(R.id.deleteAllFab)
        snackbar.animationMode = Snackbar.ANIMATION_MODE_SLIDE
        snackbar.show()
    }
}
