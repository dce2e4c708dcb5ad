package com.dalvalix.reporter

import androidx.compose.runtime.MutableState

import retrofit2.Response

private fun fetchDbStatus(
    api: ApiService,
    unikId: MutableState<String>,
    selectedCountry: MutableState<String>
): Response<DbStatusResponse> {
    val code = selectedCountry.value
    val uniqueIdValue = unikId.value
    // Blocks the calling thread; HTTP errors return a Response, network failures throw
    // IOException.
    return api.getDbStatus(uniqueIdValue, code).execute()
}
