/*
 * Delegates to fetchServiceNotice with the given context and does nothing else.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun loadServiceNotice(context: Context) {
    fetchServiceNotice(context)
}
