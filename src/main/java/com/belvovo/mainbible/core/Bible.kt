package com.belvovo.mainbible.core

/**
 * Gson fills this from assets/Bible.json: books hold chapters, chapters hold verses.
 */
data class Bible(var books: List<Book>) {
    data class Book(var chapters: List<Chapter>)
    data class Chapter(var verses: List<Verse>)

    /**
     * verseid is the two-digit book index, the three-digit chapter index, then the verse index.
     */
    data class Verse(var verse: String, var verseid: String)
}
