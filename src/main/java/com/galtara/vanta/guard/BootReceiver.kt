/*
 * Starts the guard service after the device boots or after this app is updated, but only when the
 * guard setting is on and at least one app is locked.
 */
package com.galtara.vanta.guard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galtara.vanta.core.VantaConfig

/** Restarts the guard after reboot or app update if it was enabled and has apps. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) return
        val cfg = VantaConfig(context)
        // guard.enabled counts as true when unset. The locked list is split on commas and only
        // non-blank entries count, so a value such as ",," starts nothing.
        if (cfg.getBool("guard.enabled", true) &&
            cfg.get("guard.locked").split(',').any { it.isNotBlank() }
        ) {
            GuardService.start(context)
        }
    }
}
