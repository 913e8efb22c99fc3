/*
 * Shared string constants, so every caller matches the same intent actions and reads and writes
 * the same settings; all the settings keys share the "arena." prefix.
 */
package com.galtara.vanta.core

/**
 * Action names, package name and settings keys for the Arena integration.
 */
object ArenaKeys {
    /** Package name of the Arena controller. */
    const val PACKAGE = "com.galtara.vanta.arena"

    /** Intent action a controller answers to. */
    const val ACTION_LIBRARY = "com.galtara.vanta.action.ARENA"

    /** Intent action that triggers an Arena sync. */
    const val ACTION_SYNC = "com.galtara.vanta.action.ARENA_SYNC"

    /** Settings keys backing the Arena integration. */
    const val ENABLED = "arena.enabled"
    /**
     * Changing a key's text means a lookup by the new string no longer matches anything stored
     * under the old one.
     */
    const val GAMES = "arena.games"
    const val EXCLUDED = "arena.excluded"
    const val DEFAULTS = "arena.defaults"

    /** Per-game saved profiles. */
    const val PROFILES = "arena.profiles"

    /** Which side hosts the handle. */
    const val HANDLE_SIDE = "arena.handle_side"
}
