/*
 * A Room row in fav_table whose key is the verse id.
 */
package com.belvovo.mainbible.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fav_table")
data class Fav(@PrimaryKey val verseId: String)
