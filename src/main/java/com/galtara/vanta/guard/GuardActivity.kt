/*
 * Shows the Guard screen with transparent dark system bars, passing GuardScreen the shared
 * VantaConfig and an onStart callback that launches GuardService.
 */
package com.galtara.vanta.guard

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.galtara.vanta.core.VantaConfig
import com.galtara.vanta.core.VantaLiveTheme

/** The Guard activity: edge-to-edge dark bars, the shared config,
 *  and a one-tap start of the [GuardService] monitor. */
class GuardActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent dark bar styles let the Compose content draw behind both the status and
        // navigation bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent {
            VantaLiveTheme {
                val cfg = VantaConfig(this)
                // onStart goes through GuardService.start, so the service promotes itself to
                // foreground in its own onCreate.
                GuardScreen(cfg, onStart = { GuardService.start(this) })
            }
        }
    }
}
