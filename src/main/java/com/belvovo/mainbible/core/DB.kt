/*
 * Global holder for the loaded data; both fields must be assigned before use, and book indices run
 * through the Old Testament first, then the New.
 */
package com.belvovo.mainbible.core

object DB {
    lateinit var bible: Bible
    lateinit var books: Books

    fun getBookName(bookIndex: Int): String {
        val listOfBooks = books.oldTestament + books.newTestament
        return listOfBooks[bookIndex]
    }
}
