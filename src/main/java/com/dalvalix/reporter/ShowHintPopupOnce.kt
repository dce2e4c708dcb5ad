/*
 * Shows the hint dialog at most once per ViewModel, unless the user chose to hide it forever.
 */
package com.dalvalix.reporter

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun showHintPopupOnce(vm: MainScreenViewModel, hideForever: State<Boolean>, showHintDialog: MutableState<Boolean>) {
    if (!hideForever.value && !vm.hasShownPopupOnce) {
        showHintDialog.value = true
        // Setting the flag here blocks later calls.
        vm.hasShownPopupOnce = true
    }
}
