/*
 * Runs GuardService under Robolectric, fakes usage events through the UsageStatsManager shadow and
 * advances the main looper clock to drive its polling. Each test writes the guard settings first,
 * then builds and creates the service. It then checks the foreground notification, LockActivity
 * starts carrying the package extra, the service stopping itself, and the relock rules kept in
 * Guard. reset clears Guard's unlocks and any challenge and marks the screen interactive before
 * each test.
 */
package com.galtara.vanta.guard

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

/** The guard package is instrumented so that the service's clock is Robolectric's. */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.galtara.vanta.guard"])
class GuardServiceTest {
    private val config = Phone.config()
    private val usage = shadowOf(Phone.app.getSystemService(UsageStatsManager::class.java))

    @Before fun reset() {
        Guard.clearAll(); Guard.endChallenge()
        shadowOf(Phone.app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
    }

    private fun start(locked: String = "com.a"): GuardService {
        config.put("guard.locked", locked)
        return Robolectric.buildService(GuardService::class.java).create().get()
    }
    /**
     * Advances the main looper's clock by ms, 500 by default, and runs whatever service work falls
     * due in that span.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    @Suppress("DEPRECATION")
    private fun toFront(pkg: String) {
        // Records a move-to-foreground at the current Robolectric time, then idles so that a poll
        // can see it.
        usage.addEvent(pkg, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND); idle()
    }
    /**
     * Package named by the next started LockActivity, or null when none was started. Each read
     * takes that start off the shadow's queue.
     */
    private fun challenged() = shadowOf(Phone.app).nextStartedActivity?.takeIf {
        it.component?.className == LockActivity::class.java.name
    }?.getStringExtra("package")

    @Test fun monitorRunsInForegroundAndChallengesALockedAppOnce() {
        val service = start()
        val note = shadowOf(service).lastForegroundNotification!!
        assertEquals("guard", note.channelId)
        assertEquals(R.drawable.ic_guard, note.smallIcon.resId)
        assertEquals(service.getString(R.string.app_name), note.extras.getString("android.title"))
        assertEquals(service.getString(R.string.notif_text), note.extras.getString("android.text"))
        toFront("com.b")
        assertNull(challenged())
        toFront("com.a")
        assertEquals("com.a", challenged())
        // A further poll with the same app still in front does not challenge again, but after 8
        // more seconds the challenge repeats.
        idle()
        assertNull(challenged())
        idle(8_000)
        assertEquals("com.a", challenged())
    }

    @Test fun stopsItselfWithNothingLockedOrWhenSwitchedOff() {
        // A locked list of only blanks and commas counts as empty, so the service stops itself
        // right after create.
        assertTrue(shadowOf(start(locked = " , ")).isStoppedBySelf)
        val service = start()
        assertFalse(shadowOf(service).isStoppedBySelf)
        // Switching the guard off while the service runs is noticed after an idle, and the service
        // stops itself.
        config.put("guard.enabled", "false"); idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun onLeaveSetWhileRunningRelocksWhenAnotherAppComesToFront() {
        start()
        // A relock mode set after the service has started must still take effect.
        config.put("guard.relock", "leave"); idle()
        Guard.markUnlocked("com.a")
        toFront("com.a")
        assertNull(challenged())
        toFront("com.b")
        assertFalse(Guard.isUnlocked("com.a"))
    }

    @Test fun timeoutRelocksOnceAwayTheChosenMinutes() {
        config.put("guard.relock", "timeout"); config.put("guard.relock_minutes", "5")
        start()
        Guard.markUnlocked("com.a")
        toFront("com.a"); toFront("com.b")
        // Being away for 5 minutes less one second keeps the unlock, and the final second relocks
        // it.
        idle(Duration.ofMinutes(5).toMillis() - 1_000)
        assertTrue(Guard.isUnlocked("com.a"))
        idle(1_000)
        assertFalse(Guard.isUnlocked("com.a"))
    }

    @Test fun screenOffRelocksAllAndPausesPollingUntilScreenOn() {
        start(locked = "com.a,com.c")
        Guard.markUnlocked("com.a"); Guard.markUnlocked("com.c")
        // Screen off relocks every unlocked app at once.
        Phone.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)); idle()
        assertFalse(Guard.isUnlocked("com.a") || Guard.isUnlocked("com.c"))
        // While the screen is off, a locked app coming to the front is not challenged. User
        // present resumes polling, and the app still in front is then challenged.
        toFront("com.a")
        assertNull(challenged())
        Phone.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT)); idle()
        assertEquals("com.a", challenged())
    }
}
