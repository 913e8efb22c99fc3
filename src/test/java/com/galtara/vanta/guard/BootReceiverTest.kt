/*
 * Checks which broadcasts make BootReceiver start GuardService and how guard.enabled and
 * guard.locked gate that start.
 */
package com.galtara.vanta.guard

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BootReceiverTest {
    private val config = Phone.config()

    /**
     * Clears earlier starts first, so nextStartedService reflects only this one onReceive call.
     */
    private fun started(action: String): Boolean {
        shadowOf(Phone.app).clearStartedServices()
        BootReceiver().onReceive(Phone.app, Intent(action))
        return shadowOf(Phone.app).nextStartedService?.component?.className == GuardService::class.java.name
    }

    @Test fun bootOrUpdateStartsTheGuardOnlyWhenOnWithAppsLocked() {
        config.put("guard.locked", "com.a")
        assertEquals(true, started(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(true, started(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(false, started(Intent.ACTION_SCREEN_ON))
        // With guard.enabled unset the guard counts as on. Setting it to false blocks the start,
        // and a locked list made only of commas counts as empty.
        config.put("guard.enabled", "false")
        assertEquals(false, started(Intent.ACTION_BOOT_COMPLETED))
        config.put("guard.enabled", "true"); config.put("guard.locked", ",,")
        assertEquals(false, started(Intent.ACTION_BOOT_COMPLETED))
    }
}
