package com.galtara.vanta.guard

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.core.VantaConfig
import com.galtara.vanta.stubs.ConfigProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuardActivityTest {
    init { Robolectric.setupContentProvider(ConfigProvider::class.java, VantaConfig.AUTHORITY) }

    @get:Rule val rule = createAndroidComposeRule<GuardActivity>()

    @Test fun opens() {
        rule.onNodeWithText("Guard").assertExists()
        rule.onNodeWithText("No apps locked").assertExists()
    }
}
