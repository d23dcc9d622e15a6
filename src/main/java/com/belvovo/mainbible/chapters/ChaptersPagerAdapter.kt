package com.belvovo.mainbible.chapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belvovo.mainbible.core.Bible

/**
 * One page per chapter of the book. Only the page at chapterIndex gets verseIndex; every other
 * page gets 999, "no verse".
 */
class ChaptersPagerAdapter(
    activity: FragmentActivity,
    private val book: Bible.Book,
    private val bookIndex: Int,
    private val chapterIndex: Int,
    private val verseIndex: Int,
    private val textSize: Float
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = book.chapters.size

    override fun createFragment(position: Int): Fragment {
        val verse = if (position == chapterIndex) verseIndex else 999
        return ChaptersFragment.newInstance(bookIndex, position, verse, textSize)
    }
}
