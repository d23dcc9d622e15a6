/*
 * Two lists of testament book names, filled by Gson from the OldTestament and NewTestament keys.
 */
package com.belvovo.mainbible.core

import com.google.gson.annotations.SerializedName

data class Books(
    @SerializedName("OldTestament")
    var oldTestament: List<String>,
    @SerializedName("NewTestament")
    var newTestament: List<String>
)
