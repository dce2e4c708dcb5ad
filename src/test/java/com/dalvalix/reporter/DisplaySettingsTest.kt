/*
 * Checks that Display Settings writes the UI mode both to preferences and to the in-memory
 * UiModeHolder, and that the advanced sliders save the text and spacing scales.
 */
package com.dalvalix.reporter

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.dalvalix.reporter.ui.utils.UiMode
import com.dalvalix.reporter.ui.utils.UiModeHolder
import com.dalvalix.reporter.util.UiScaleHolder
import org.junit.Assert.assertEquals
import org.junit.Test

class DisplaySettingsTest : AppHost() {
    private val isOn = SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.On)

    @Test
    fun uiModeIsSavedAndUsedAndScalesAreSaved() {
        register()
        activeSubscription()
        launch()
        click("SETTINGS")
        click("Display Settings")
        waitFor("Small Screen Size")
        // The third toggleable on the page is the small-screen switch, so this index breaks if
        // toggles are added above it.
        compose.onAllNodes(isToggleable())[2].performClick()
        waitFor("Small Screen Size")
        assertEquals(UiMode.COMPACT, UserPreferences.loadUiMode(context))
        assertEquals(UiMode.COMPACT, UiModeHolder.mode)
        compose.onAllNodes(isToggleable())[2].assert(isOn)

        click("Adv. Disp. Settings")
        waitFor("Live preview")
        // Sliders are found by their SetProgress action: the first sets the text scale and the
        // second sets the spacing.
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(1.4f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(0.8f) }
        // Saving may lag behind the slider, so the app runs for 300 ms first. The tolerances allow
        // the saved value to differ slightly from the value that was set.
        settle(300)
        assertEquals(UiScaleHolder.textScale.floatValue, UserPreferences.loadUiTextScale(context))
        assertEquals(1.4f, UserPreferences.loadUiTextScale(context), 0.04f)
        assertEquals(0.8f, UserPreferences.loadUiSpacingScale(context), 0.03f)
    }
}
