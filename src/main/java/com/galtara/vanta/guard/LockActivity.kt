/*
 * Puts up an unlock challenge for one app package, which is passed in as an intent extra, and
 * closes when the challenge is settled. If the package is already unlocked, or no strong biometric
 * or device credential is set up, the activity closes at once. Otherwise it shows the Compose
 * screen and starts a framework BiometricPrompt. Success marks the package unlocked. An error or
 * leaving the screen sends the user Home or closes the guard. Every exit path runs through
 * finishNow, which sets done and calls Guard.endChallenge.
 */
package com.galtara.vanta.guard

import android.content.Intent
import android.graphics.Color
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.CancellationSignal
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Eyebrow
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Glyphs
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaLiveTheme
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaMaskShape

/** Hosts the Compose [LockScreen]: raised above the locked app, drives the
 *  framework BiometricPrompt (PIN fallback), and closes on success. */
class LockActivity : ComponentActivity() {
    private var pkg = ""
    /**
     * Set only by finishNow. Once set, authenticate, goHome, onNewIntent and onUserLeaveHint stop
     * acting, so a closing activity never reopens the prompt.
     */
    private var done = false
    /**
     * True from the start of a prompt until its success or error callback. This keeps an unlock
     * tap or a new intent from stacking a second prompt over a live one.
     */
    private var authInFlight = false
    private var cancel: CancellationSignal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero animations make the guard appear over the locked app without a transition.
        overridePendingTransition(0, 0)
        pkg = intent.getStringExtra(EXTRA_PACKAGE).orEmpty()
        // An empty pkg also covers a missing extra, because orEmpty turns null into an empty
        // string.
        if (pkg.isEmpty() || Guard.isUnlocked(pkg)) { finishNow(); return }
        if (!canAuthenticate()) {
            // No usable auth configured → never lock the user out of apps.
            Guard.markUnlocked(pkg); finishNow(); return
        }

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        val apps = Apps(this)
        val label = apps.labelFor(pkg) ?: pkg
        val icon = apps.iconFor(pkg)

        setContent {
            VantaLiveTheme {
                LockScreen(title = label, bitmap = icon, onUnlock = ::authenticate, onBack = ::goHome)
            }
        }
        authenticate()
    }

    /** Picks up the package of a newly delivered intent and restarts the
     *  challenge if it is still open. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val next = intent.getStringExtra(EXTRA_PACKAGE)?.takeIf { it.isNotEmpty() }
        if (next != null) pkg = next  // keep the current pkg when the extra is missing or empty
        if (!done) authenticate()
    }

    private fun canAuthenticate(): Boolean {
        // If there is no BiometricManager service, the method returns true, so the lock still goes
        // ahead instead of unlocking.
        val bm = getSystemService(BiometricManager::class.java) ?: return true
        val r = bm.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        // Any other status, such as no hardware or nothing enrolled, returns false and takes the
        // unlock-and-close path in onCreate.
        return r == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun authenticate() {
        if (done || authInFlight) return
        authInFlight = true
        // The label is looked up again on each call because onNewIntent may have replaced pkg
        // since onCreate.
        val title = Apps(this).labelFor(pkg) ?: pkg
        val prompt = BiometricPrompt.Builder(this)
            .setTitle(title)
            .setSubtitle(getString(R.string.lock_subtitle))
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
        // The signal is kept so that goHome, onUserLeaveHint and onDestroy can cancel a prompt
        // that is still showing.
        val signal = CancellationSignal().also { cancel = it }
        prompt.authenticate(signal, mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                authInFlight = false
                Guard.markUnlocked(pkg)
                finishNow()
            }
            override fun onAuthenticationError(code: Int, err: CharSequence?) {
                authInFlight = false
                // User backed out (back / cancel): don't leave the locked
                // app behind — send them Home. Hardware glitches end here
                // too.
                if (!done) goHome()
            }
            // A rejected attempt leaves the prompt open, so authInFlight stays true and no new
            // prompt is started.
            override fun onAuthenticationFailed() { /* session retries itself */ }
        })
    }

    private fun goHome() {
        if (done) return
        // Any cancel error is delivered later on the main executor. By then finishNow has set
        // done, so the error callback does not call goHome again.
        cancel?.cancel()
        startActivity(
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finishNow()
    }

    private fun finishNow() {
        done = true
        Guard.endChallenge()
        // Removing the task also drops the guard from recents.
        finishAndRemoveTask()
        overridePendingTransition(0, 0)
    }

    /** User navigated away (Home button / recents) without answering:
     *  the challenge is cancelled and the guard closes. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!done) { cancel?.cancel(); finishNow() }
    }

    override fun onDestroy() {
        cancel?.cancel()
        // This runs only when no finishNow ran, so endChallenge is called once per guard.
        if (!done) Guard.endChallenge()
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key that carries the package name of the app to lock.
         */
        const val EXTRA_PACKAGE = "package"
    }
}

/*
 * Renders a full-screen lock prompt that holds no state of its own: a centered column stacks the
 * orb, title, a small "Locked" label and the Unlock button, while a caption sits apart at the
 * bottom. Unlocking and leaving are handled entirely by the two callbacks the caller passes in.
 */

/** The in-app branded lock screen: an orb with the app's image (or a padlock), the title and an Unlock button. */
@Composable
private fun LockScreen(title: String, bitmap: ImageBitmap?, onUnlock: () -> Unit, onBack: () -> Unit) {
    // Catches the system back gesture while this screen is composed and sends it to onBack, so
    // back does not fall through to the default handling.
    BackHandler { onBack() }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Orb(size = 132.dp, active = true) {
                // A non-null bitmap is shown at 64dp, clipped to the mask shape and without a
                // content description. Otherwise the vector glyph is drawn at 52dp in the edge
                // colour.
                if (bitmap != null) Image(bitmap, null, Modifier.size(64.dp).clip(vantaMaskShape))
                else Glyph(Glyphs.LOCK, 52.dp, VantaTokens.edge)
            }
            Spacer(Modifier.height(28.dp))
            // With maxLines = 1, a long title keeps to one line, so the button below stays where
            // it is.
            VText(title, 26.sp, VantaTokens.text, FontWeight.Light, maxLines = 1)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Glyph(Glyphs.LOCK, 14.dp, VantaTokens.textDim); Spacer(Modifier.size(6.dp))
                Eyebrow("Locked")
            }
            Spacer(Modifier.height(40.dp))
            // vantaPress comes first in the modifier chain, so the whole glass chip, padding
            // included, responds to taps. The padding comes last and sets the space inside the
            // glass.
            Box(Modifier.vantaPress(onClick = onUnlock).vantaGlass(radius = VantaTokens.radiusChip, tint = VantaTokens.edge.copy(alpha = 0.6f)).padding(horizontal = 30.dp, vertical = 15.dp)) {
                VText("Unlock", 15.sp, VantaTokens.edge, FontWeight.SemiBold)
            }
        }
        // This caption is placed in the outer Box, not the column, so it stays at the bottom
        // whatever the column's height. Padding after align lifts it 40dp.
        VText("Vanta Guard", 11.sp, VantaTokens.textDim.copy(alpha = 0.6f), FontWeight.Medium, Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp), letterSpacing = 1.6.sp)
    }
}
