/*
 * Drives GuardActivity's Compose screen and checks what it writes to VantaConfig and whether it
 * starts GuardService. The screen covers the header, the App Lock switch, the app list sorted by
 * label, search, the per-app lock switches and the relock choices. Setup installs three apps and
 * labels this app's own package, which the expected rows never include. The tall w400dp-h1600dp
 * screen leaves room for every row.
 */
package com.galtara.vanta.guard

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
class GuardActivityTest {
    private val config = Phone.config().also {
        // The lowercase "alpha" checks that the sort ignores case. A case-sensitive order would
        // put it after Zeta, but the expected order is alpha, Mid, Zeta.
        Phone.addApp("com.example.zeta", "Zeta")
        Phone.addApp("com.example.alpha", "alpha")
        Phone.addApp("com.example.mid", "Mid")
        Phone.addApp(Phone.app.packageName, "Vanta Guard")
    }

    @get:Rule val rule = createAndroidComposeRule<GuardActivity>()

    /**
     * Keeps the texts after the LOCKED APPS heading and removes the search placeholder and Clear,
     * which leaves only the app labels.
     */
    private fun rows() = Phone.texts(rule).dropWhile { it != "LOCKED APPS" }.drop(1) - setOf("Search apps", "Clear")
    /**
     * A row's switch is found as the clickable node that has a sibling text equal to the label.
     */
    private fun switchOf(label: String) =
        rule.onNode(hasClickAction() and hasAnySibling(hasText(label)), useUnmergedTree = true)
    /**
     * The first clickable node on screen is taken as the App Lock switch.
     */
    private fun appLockSwitch() = rule.onAllNodes(hasClickAction(), useUnmergedTree = true)[0]
    private fun startedService() = shadowOf(Phone.app).nextStartedService?.component?.className

    @Test fun opensWithHeaderSwitchAndSortedApps() {
        val texts = Phone.texts(rule)
        assertEquals(listOf("Guard", "No apps locked", "App Lock", "On"), texts.take(4))
        assertEquals(listOf("alpha", "Mid", "Zeta"), rows())
    }

    @Test fun searchFiltersByLabelIgnoringCaseAndClearResets() {
        rule.onNode(hasSetTextAction()).performTextInput("mI")
        assertEquals(listOf("Mid"), rows())
        rule.onNodeWithText("Clear").performClick()
        assertEquals(listOf("alpha", "Mid", "Zeta"), rows())
    }

    @Test fun lockingAppsSavesTheListCountsItAndStartsTheService() {
        switchOf("Mid").performClick()
        // Locked packages are saved comma-joined in click order, and the count text is singular
        // for one app.
        assertEquals("com.example.mid", config.get("guard.locked"))
        rule.onNodeWithText("1 app locked").assertExists()
        assertEquals(GuardService::class.java.name, startedService())
        switchOf("alpha").performClick()
        assertEquals("com.example.mid,com.example.alpha", config.get("guard.locked"))
        rule.onNodeWithText("2 apps locked").assertExists()
        switchOf("Mid").performClick()
        // Clearing the recorded starts before the last unlock lets the null check show that
        // emptying the list starts no service.
        shadowOf(Phone.app).clearStartedServices()
        switchOf("alpha").performClick()
        assertEquals("", config.get("guard.locked"))
        rule.onNodeWithText("No apps locked").assertExists()
        assertNull(startedService())
    }

    @Test fun appLockOffSavesAndHidesSectionsOnWithLockedAppsStarts() {
        // Zeta is locked first so that turning App Lock back on has a locked app and must start
        // the service.
        switchOf("Zeta").performClick()
        shadowOf(Phone.app).clearStartedServices()
        appLockSwitch().performClick()
        assertEquals("false", config.get("guard.enabled"))
        // With App Lock off, only the header and the switch remain; the count still shows the one
        // locked app.
        assertEquals(listOf("Guard", "1 app locked", "App Lock", "Off"), Phone.texts(rule))
        assertNull(startedService())
        appLockSwitch().performClick()
        assertEquals("true", config.get("guard.enabled"))
        assertEquals(GuardService::class.java.name, startedService())
    }

    @Test fun relockChoicesAreSavedAndTimeoutShowsMinutes() {
        // The minute choices are hidden until Timeout is chosen and hide again when On leave is
        // picked.
        rule.onNodeWithText("1 min").assertDoesNotExist()
        rule.onNodeWithText("Timeout").performClick()
        assertEquals("timeout", config.get("guard.relock"))
        rule.onNodeWithText("15 min").performClick()
        assertEquals("15", config.get("guard.relock_minutes"))
        rule.onNodeWithText("On leave").performClick()
        assertEquals("leave", config.get("guard.relock"))
        rule.onNodeWithText("5 min").assertDoesNotExist()
    }
}
