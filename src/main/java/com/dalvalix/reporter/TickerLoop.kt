package com.dalvalix.reporter

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Refreshes the tick with the current time once a second.
private suspend fun MutableState<Long>.tickerLoop() {
    while (true) {
        // Loops forever, stopping only when the coroutine is cancelled during delay.
        delay(1_000L)
        value = System.currentTimeMillis()
    }
}
