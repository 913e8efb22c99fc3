/*
 * The start, not a test: opens GuardActivity as the phone's launcher does (the package's MAIN /
 * LAUNCHER intent) under Robolectric, with the stubs/ settings provider registered, then prints
 * the texts on the screen and saves a screenshot to target/guard-start.png. Settings given as
 * -Dvanta.set=key=value,key=value are put through the provider first.
 */
package com.galtara.vanta.guard

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class GuardStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val config = Phone.config()
        System.getProperty("vanta.set").orEmpty().split(',').filter { '=' in it }
            .forEach { val (k, v) = it.split('=', limit = 2); config.put(k.trim(), v.trim()) }
        val launch = Phone.app.packageManager.getLaunchIntentForPackage(Phone.app.packageName)!!
        val scenario = ActivityScenario.launch<GuardActivity>(launch)
        rule.waitForIdle()
        println("Screen texts: " + Phone.texts(rule).joinToString(" | "))
        scenario.onActivity { activity ->
            File("target/guard-start.png").outputStream().use { Phone.shot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/guard-start.png")
    }
}
