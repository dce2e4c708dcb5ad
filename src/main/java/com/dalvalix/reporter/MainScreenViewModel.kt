/*
 * Holds the popup flag in a ViewModel so it survives configuration changes.
 */
package com.dalvalix.reporter

import androidx.lifecycle.ViewModel

class MainScreenViewModel : ViewModel() {
    var hasShownPopupOnce = false
}
