/*
 * Checks that VantaLiveTheme reads the look from VantaConfig and applies it again when the
 * settings change. One BasicText prints five values: the aura id, the solid flag, the frost, the
 * icon shape, and whether the Material primary colour equals the aura's edge. A single text match
 * therefore checks all five at once.
 */
package com.galtara.vanta.core

import androidx.activity.ComponentActivity
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VantaLiveThemeTest {
    /**
     * Registers the provider and allows ComponentActivity before the rule field is created.
     */
    private val config = Phone.config().also { Phone.allowComponentActivity() }

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun appliesTheLookAndReappliesItWhenItChanges() {
        config.put(VantaConfig.LOOK_AURA, "ember")
        config.put(VantaConfig.LOOK_GLASS, "solid")
        rule.setContent {
            VantaLiveTheme {
                val aura = LocalAura.current
                BasicText(
                    "${aura.id} ${LocalGlassSolid.current} ${LocalGlassFrost.current} ${LocalIconShape.current} " +
                        "${MaterialTheme.colorScheme.primary == aura.edge}",
                )
            }
        }
        rule.onNodeWithText("ember true 1.0 squircle true").assertExists()
        // Only the settings change here and nothing recomposes by hand, so the text updates only
        // if the theme reacts to them. The unknown aura falls back to void.
        config.put(VantaConfig.LOOK_AURA, "unknown")
        config.put(VantaConfig.LOOK_GLASS, "deep")
        config.put(VantaConfig.LOOK_ICON_SHAPE, "circle")
        rule.onNodeWithText("void false 1.6 circle true").assertExists()
    }
}
