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
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.galtara.vanta.core.VantaLiveTheme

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
                LockScreen(label = label, icon = icon, onUnlock = ::authenticate, onHome = ::goHome)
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
