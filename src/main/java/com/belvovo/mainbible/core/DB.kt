package com.belvovo.mainbible.core

object DB {
    lateinit var Bible: Bible
    lateinit var Books: Books

    fun getBookName(bookIndex: Int): String {
        // Old Testament books come first, then New. An index outside the combined list throws.
        val listOfBooks = Books.OldTestament + Books.NewTestament
        return listOfBooks[bookIndex]
    }
}
