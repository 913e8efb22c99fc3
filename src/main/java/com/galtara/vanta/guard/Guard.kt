/*
 * Keeps in-memory, process-wide lock state: the unlocked packages, when each unlocked package was
 * left, and a single challenge latch. markUnlocked adds a package, clears its leave time and frees
 * the latch. noteLeft records leaving only for unlocked apps, and expireTimeouts relocks those
 * away long enough. The latch allows one challenge at a time and is reclaimed after CHALLENGE_TTL.
 */
package com.galtara.vanta.guard

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared in-process state for the guard: which locked apps are currently
 * unlocked, when they were left, and the challenge in progress.
 */
object Guard {

    private val unlocked = Collections.synchronizedSet(HashSet<String>())

    // Epoch ms at which a still-unlocked app was left; drives the relock timeout.
    private val leftAt = ConcurrentHashMap<String, Long>()

    // Challenge guard: the package currently being challenged, and when.
    @Volatile private var challenging: String? = null
    @Volatile private var challengeSince = 0L

    fun isUnlocked(pkg: String): Boolean = pkg in unlocked

    fun markUnlocked(pkg: String) {
        unlocked.add(pkg)
        leftAt.remove(pkg)
        endChallenge()
    }

    fun relock(pkg: String) {
        unlocked.remove(pkg)
        leftAt.remove(pkg)
    }

    fun clearAll() {
        unlocked.clear()
        leftAt.clear()
    }

    fun retainOnly(locked: Set<String>) {
        unlocked.retainAll(locked)
        // Removing keys from the map's key view also removes their leave times.
        leftAt.keys.retainAll(locked)
    }

    /** A still-unlocked app was left: record the time [at]. */
    fun noteLeft(pkg: String, at: Long) {
        if (pkg in unlocked) leftAt[pkg] = at
    }

    /** Relock apps that have been away at least [timeoutMs]. */
    fun expireTimeouts(now: Long, timeoutMs: Long) {
        val it = leftAt.iterator()
        while (it.hasNext()) {
            val (pkg, t) = it.next()
            // Example: left at 1000 with a 5000 timeout, at now 6000 the gap is 5000 >= 5000, so
            // the app relocks.
            if (now - t >= timeoutMs) {
                unlocked.remove(pkg)
                it.remove()
            }
        }
    }

    /**
     * Claims the challenge latch. True if [pkg] may be challenged now; false if
     * any challenge started less than [CHALLENGE_TTL] ago is still open. Latches
     * older than that are reclaimed.
     */
    fun beginChallenge(pkg: String, now: Long): Boolean {
        val busy = challenging
        // Example: a latch taken at 10000 blocks other packages, and the same package, until
        // 18000; a call at 18000 takes it over.
        if (busy != null && now - challengeSince < CHALLENGE_TTL) return false
        challenging = pkg
        challengeSince = now
        return true
    }

    fun endChallenge() { challenging = null }

    private const val CHALLENGE_TTL = 8_000L
}
