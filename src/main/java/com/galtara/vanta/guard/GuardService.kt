/*
 * Watches which app comes to the foreground while the screen is on, and opens LockActivity for a
 * listed package that Guard does not report as unlocked. onCreate reads the config, goes
 * foreground, registers screen broadcasts and a config observer, then polls if the device is
 * interactive. Screen-off stops the main-thread poll loop, and screen-on or user-present restarts
 * it. Each tick queries recent usage events, tracks lastFg and applies the relock mode through
 * Guard. readConfig stops the service when the guard is disabled or nothing is locked.
 */
package com.galtara.vanta.guard

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.database.ContentObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import com.galtara.vanta.core.VantaConfig

/**
 * The Guard monitor. A foreground service polls the usage-event stream for a
 * foreground transition into a locked app and launches the lock challenge
 * when one is seen.
 */
class GuardService : Service() {
    private lateinit var config: VantaConfig
    private lateinit var usage: UsageStatsManager
    private lateinit var power: PowerManager
    private val main = Handler(Looper.getMainLooper())
    private var polling = false
    /**
     * Last foreground package seen; tick keeps it when a query finds no new event, so a quiet
     * window never looks like a switch.
     */
    private var lastFg: String? = null
    private var locked: Set<String> = emptySet()
    /**
     * One of SCREEN_OFF, LEAVE or TIMEOUT; any other value matches no branch in tick or the
     * receiver.
     */
    private var relock = SCREEN_OFF
    private var timeoutMs = 60_000L
    private var observer: ContentObserver? = null

    override fun onCreate() {
        super.onCreate()
        config = VantaConfig(this)
        usage = getSystemService(UsageStatsManager::class.java)
        power = getSystemService(PowerManager::class.java)
        startInForeground()
        registerReceiver(screen, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        })
        // The observer re-runs readConfig on every change and is kept so onDestroy can unregister
        // it.
        observer = config.observe { readConfig() }
        readConfig()
        // When the screen is off, polling waits for the screen-on or user-present broadcast
        // instead.
        if (power.isInteractive) startPolling()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    /** Pull the guard settings — re-run whenever the shared config changes. */
    private fun readConfig() {
        if (!config.getBool("guard.enabled", true)) {
            stopSelf()
            return
        }
        // Example: " com.a, ,com.b,com.a" gives {com.a, com.b}, because entries are trimmed,
        // blanks are dropped and duplicates merge in the set.
        locked = config.get("guard.locked")
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        if (locked.isEmpty()) {
            stopSelf()
            return
        }
        relock = config.get("guard.relock", SCREEN_OFF)
        // Example: 0 or a negative value becomes 1 minute, or 60000 ms; a value of 5 gives 300000
        // ms.
        timeoutMs = config.getInt("guard.relock_minutes", 1).coerceAtLeast(1) * 60_000L
        Guard.retainOnly(locked)
    }

    private val screen = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    // In screen_off mode, Guard.clearAll runs before polling stops.
                    if (relock == SCREEN_OFF) Guard.clearAll()
                    stopPolling()
                }
                Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> startPolling()
            }
        }
    }

    private fun startPolling() {
        // Screen-on and user-present can both fire, and this check keeps a second self-reposting
        // chain from starting.
        if (polling) return
        polling = true
        main.post(poll)
    }

    private fun stopPolling() {
        polling = false
        // Clearing the flag also makes a run that is already dequeued return without reposting.
        main.removeCallbacks(poll)
    }

    private val poll = object : Runnable {
        override fun run() {
            if (!polling) return
            tick()
            // Reposts itself, so tick runs about every 500 ms while polling is true.
            main.postDelayed(this, POLL_MS)
        }
    }

    private fun tick() {
        val now = System.currentTimeMillis()
        if (relock == TIMEOUT) Guard.expireTimeouts(now, timeoutMs)
        // Falling back to lastFg makes a window without foreground events count as no change.
        val fg = foreground(now) ?: lastFg
        if (fg != null && fg != lastFg) {
            val previous = lastFg
            // When the user leaves a locked app other than this one, LEAVE relocks it at once and
            // TIMEOUT records the leave time.
            if (previous != null && previous != packageName && previous in locked) {
                when (relock) {
                    LEAVE -> Guard.relock(previous)
                    TIMEOUT -> Guard.noteLeft(previous, now)
                }
            }
            lastFg = fg
        }
        val current = lastFg
        // Example: a switch from com.a to locked com.b, which is not unlocked, launches the
        // challenge only if Guard.beginChallenge(com.b, now) returns true.
        if (current != null && current != packageName && current in locked
            && !Guard.isUnlocked(current) && Guard.beginChallenge(current, now)
        ) {
            challenge(current)
        }
    }

    /** The package most recently moved to the foreground in a short window
     *  behind "now", or null when none is seen or the query fails. */
    private fun foreground(now: Long): String? {
        val events = runCatching {
            // The query spans 3000 ms before now to 500 ms after it.
            usage.queryEvents(now - WINDOW_MS, now + 500)
        }.getOrNull() ?: return null
        var result: String? = null
        var newest = 0L
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND && event.timeStamp >= newest) {
                newest = event.timeStamp
                result = event.packageName
            }
        }
        return result
    }

    private fun challenge(pkg: String) {
        // A refused launch ends the challenge.
        val launch = Intent(this, LockActivity::class.java)
            .putExtra(LockActivity.EXTRA_PACKAGE, pkg)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
        // If the launch throws, Guard.endChallenge closes the challenge that tick began.
        runCatching { startActivity(launch) }.onFailure { Guard.endChallenge() }
    }

    private fun startInForeground() {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.channel_name), NotificationManager.IMPORTANCE_MIN)
                .apply { setShowBadge(false) }
        )
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_guard)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notif_text))
            .setOngoing(true)
            .build()
        // This call satisfies the startForegroundService contract that start relies on.
        startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
    }

    override fun onDestroy() {
        stopPolling()
        observer?.let { contentResolver.unregisterContentObserver(it) }
        // unregisterReceiver throws for a receiver that is not registered, so the failure is
        // swallowed.
        runCatching { unregisterReceiver(screen) }
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "guard"
        private const val NOTIF_ID = 21

        /** Foreground-transition poll interval (ms). */
        private const val POLL_MS = 500L

        /** How far behind "now" the usage-event query looks (ms). */
        private const val WINDOW_MS = 3_000L

        const val SCREEN_OFF = "screen_off"
        const val LEAVE = "leave"
        const val TIMEOUT = "timeout"

        fun start(context: Context) {
            // The service must call startForeground soon after this, which onCreate does through
            // startInForeground.
            context.startForegroundService(Intent(context, GuardService::class.java))
        }
    }
}
