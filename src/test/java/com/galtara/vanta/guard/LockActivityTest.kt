/*
 * Drives LockActivity under Robolectric, with biometric availability and the prompt faked through
 * ShadowBiometricManager and ShadowBiometricPrompt. Each test launches the activity for a package
 * named in an intent extra, then resolves or abandons the prompt and runs the main looper. It then
 * checks whether the activity finished, whether it started a home intent, and what Guard now
 * records for the package. Guard keeps its state between tests, so setup clears it first.
 */
package com.galtara.vanta.guard

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Registers the config and a "Mid" app so the lock screen has a label to show, and starts
     * every test with a credential enrolled.
     */
    @Before fun setUp() {
        Phone.config()
        Phone.addApp("com.example.mid", "Mid")
        Guard.clearAll(); Guard.endChallenge()
        credential(true)
    }

    private fun credential(set: Boolean) =
        Shadow.extract<ShadowBiometricManager>(Phone.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(set)
    /**
     * setup() takes the activity through create, start and resume, so the prompt is already
     * showing when this returns.
     */
    private fun launch(pkg: String? = "com.example.mid"): ActivityController<LockActivity> =
        Robolectric.buildActivity(LockActivity::class.java, Intent().putExtra(LockActivity.EXTRA_PACKAGE, pkg)).setup()
    /**
     * Prompt callbacks are posted to the main looper; without idling, the assertions would run
     * before they take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun sentHome(lock: LockActivity) =
        shadowOf(lock).nextStartedActivity?.hasCategory(Intent.CATEGORY_HOME) == true

    @Test fun showsTheAppAndSuccessUnlocksAndCloses() {
        val lock = launch().get()
        rule.onNodeWithText("Mid").assertExists()
        rule.onNodeWithText("Unlock").assertExists()
        assertEquals("Mid", ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully(); idle()
        assertTrue(Guard.isUnlocked("com.example.mid"))
        assertTrue(lock.isFinishing)
        assertFalse(sentHome(lock))
    }

    /**
     * Each launch opens a fresh prompt session, so the error and the cancel each reach only the
     * activity launched just before them.
     */
    @Test fun errorCancelOrBackSendsTheUserHome() {
        val errored = launch().get()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out"); idle()
        val cancelled = launch().get()
        ShadowBiometricPrompt.cancelCurrentSession(); idle()
        val backed = launch().get()
        backed.onBackPressedDispatcher.onBackPressed(); idle()
        for (lock in listOf(errored, cancelled, backed)) {
            assertTrue(sentHome(lock))
            assertTrue(lock.isFinishing)
        }
        assertFalse(Guard.isUnlocked("com.example.mid"))
    }

    @Test fun leavingTheScreenCancelsThePromptAndCloses() {
        val controller = launch()
        controller.userLeaving(); idle()
        assertTrue(controller.get().isFinishing)
        assertFalse(sentHome(controller.get()))
        // Expects leaving to have ended the running challenge, so a new one can begin.
        assertTrue(Guard.beginChallenge("com.example.mid", 0L))
    }

    @Test fun noCredentialLetsThroughAndUnlockedOrMissingPackageCloses() {
        credential(false)
        assertTrue(launch().get().isFinishing)
        assertTrue(Guard.isUnlocked("com.example.mid"))
        credential(true)
        // Clears any earlier prompt so the null check proves that the now unlocked package gets no
        // new prompt.
        ShadowBiometricPrompt.reset()
        assertTrue(launch().get().isFinishing)
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertTrue(launch(pkg = null).get().isFinishing)
    }
}
