/*
 * Queries the server for database status using the current id and country values; execute() blocks
 * the calling thread.
 */
package com.dalvalix.reporter

import androidx.compose.runtime.MutableState

import retrofit2.Response

fun fetchDbStatus(
    api: ApiService,
    unikId: MutableState<String>,
    country: MutableState<String>
): Response<DbStatusResponse> {
    return api.getDbStatus(unikId.value, country.value).execute()
}
