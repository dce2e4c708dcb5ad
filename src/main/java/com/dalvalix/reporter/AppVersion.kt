/*
 * Holds the app version string, hard-coded and returned by getAppVer.
 */
package com.dalvalix.reporter

object AppVersion {

    fun getAppVer(): String {
        return "0.8.1"
    }

}
