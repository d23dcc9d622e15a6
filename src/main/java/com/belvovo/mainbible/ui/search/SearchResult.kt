package com.belvovo.mainbible.ui.search

/**
 * A verse that matched, with zero-based indexes and the match's start and end in the verse text.
 */
data class SearchResult(
    val verse: String,
    val bookName: String,
    val bookNo: Int,
    val chapterNo: Int,
    val verseNo: Int,
    val startIndex: Int,
    val endIndex: Int
)
