package com.dalvalix.reporter

object AppVersion {

    /**
     * The version comes from this literal, so it changes only when the string is edited.
     */
    fun getAppVer(): String {
        val Ver = "0.8.1"
        return Ver
    }

}
