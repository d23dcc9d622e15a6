package com.belvovo.mainbible.ui.favourites

/**
 * A favourite verse with its text and zero-based book, chapter and verse indexes.
 */
data class FavVerse(
    val verse: String,
    val bookName: String,
    val book: Int,
    val chapterNo: Int,
    val verseNo: Int,
    val verseId: String
)
