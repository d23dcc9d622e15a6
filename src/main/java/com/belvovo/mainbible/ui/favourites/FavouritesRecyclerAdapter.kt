/*
 * Shows a list of favourite verses as rows with the verse text and a "book chapter:verse" label,
 * and opens a popup menu when a row is tapped. onCreateViewHolder inflates each row, and
 * onBindViewHolder fills it and attaches the tap listener. showPopup builds the menu and passes
 * remove, copy and share actions to the owning fragment. generateDetailedVerse formats the text
 * used for copy and share. Chapter and verse numbers are stored zero-based and shifted by one for
 * display.
 */
package com.belvovo.mainbible.ui.favourites

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvovo.mainbible.R
import com.belvovo.mainbible.db.FavDatabase
import com.belvovo.mainbible.db.FavRepository

class FavouritesRecyclerAdapter(private var _context: Context, private var _favFragment: FavouritesFragment,
                                private var _favVerseList: List<FavVerse>, private val _textSize: Float) :

    RecyclerView.Adapter<FavouritesRecyclerAdapter.BibleHolder>() {
    class BibleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutVerse: LinearLayout
        val tvFavVerse: TextView
        val tvFavVerseDesc: TextView

        init {
            layoutVerse = itemView.findViewById(R.id.layoutVerse)
            tvFavVerse = itemView.findViewById(R.id.textViewVerse)
            tvFavVerseDesc = itemView.findViewById(R.id.textViewVerseDesc)
        }
    }

    private val repository: FavRepository = FavRepository(FavDatabase.getDatabase(_context.applicationContext).favDao())

    private fun inflate(group: ViewGroup, layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(group.context).inflate(layoutRes, group, attachToRoot)
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType: Int): BibleHolder {
        val view =  inflate(parent, R.layout.view_verse_with_desc)
        return BibleHolder(view)
    }

    override fun onBindViewHolder(holder: BibleHolder, position: Int) {
        val favVerse: FavVerse = _favVerseList[position]
        holder.tvFavVerse.text = favVerse.verse
        // Stored numbers are zero-based, so bookName "John", chapterNo 2 and verseNo 15 display as
        // "John 3:16".
        val verseDesc = favVerse.bookName + " " + (favVerse.chapterNo + 1) + ":" + (favVerse.verseNo + 1)
        holder.tvFavVerseDesc.text = verseDesc
        // Only the verse text takes the configured size; the description keeps its layout size.
        holder.tvFavVerse.textSize = _textSize

        //Showing popup menu for the view
        holder.layoutVerse.setOnClickListener{
            // The listener captures the position bound here, so the menu acts on that row's verse.
            showPopup(it, _favVerseList[position])
        }
    }

    override fun getItemCount(): Int {
        return _favVerseList.size
    }

    private fun showPopup(view: View, favVerse: FavVerse){
        // The constructor that takes a style resource needs API 22 (LOLLIPOP_MR1); older devices
        // get the default popup style.
        val popUpMenu: PopupMenu = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            PopupMenu(_context, view, Gravity.END, 0, R.style.PopupTheme)
        }else
            PopupMenu(_context, view, Gravity.END)
        popUpMenu.inflate(R.menu.pop_up_menu)

        //Customizing the menu options
        popUpMenu.menu.getItem(2).title = _context.getString(R.string.remove_from_fav)
        popUpMenu.menu.getItem(3).isVisible = false

        //Item clicks
        popUpMenu.setOnMenuItemClickListener {

            when(it.itemId){
                R.id.item_fav -> {
                    // In this list the favourite action removes the verse through the fragment.
                    _favFragment.removeFromFav(favVerse.verseId)
                }

                R.id.item_copy -> {
                    val verseToCopy: String = generateDetailedVerse(favVerse)
                    _favFragment.copy(verseToCopy)
                }
                R.id.item_share -> {
                    val verseToShare: String = generateDetailedVerse(favVerse)
                    _favFragment.share(verseToShare)
                }
            }
            // Returning true marks every click as handled, including item ids not matched above.
            true
        }
        popUpMenu.show()
    }

    private fun generateDetailedVerse(favVerse: FavVerse): String {
        // Produces the same label as the row description after a blank line, for example
        // "…\n\nJohn 3:16".
        return favVerse.verse + "\n\n" + favVerse.bookName + " " + (favVerse.chapterNo +1) + ":" + (favVerse.verseNo + 1)
    }

}
