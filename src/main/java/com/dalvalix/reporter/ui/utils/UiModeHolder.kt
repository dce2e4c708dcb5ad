/*
 * A process-wide mutable holder for the current UiMode, starting as STANDARD.
 */
package com.dalvalix.reporter.ui.utils

object UiModeHolder {
    var mode: UiMode = UiMode.STANDARD
}
