/*
 * Reads and writes string settings through a content provider at one URI. get sends the key as the
 * query selection and reads column 0 of the first row; put inserts a row with "k" and "v" columns;
 * observe registers a main-thread observer on the URI and its descendants. The typed helpers build
 * on get and fall back to a default when access is denied, the provider is absent or the stored
 * text doesn't parse. The companion holds the key names and a pair of helpers that round-trip
 * comma-separated id lists.
 */
package com.galtara.vanta.core

import android.content.ContentValues
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Thin client for the VantaConfig ContentProvider.
 *
 * One URI, two verbs: query = read, insert = write, observers see changes.
 * Dotted keys, string values.
 */
class VantaConfig(private val context: Context) {

    companion object {
        const val AUTHORITY = "com.galtara.vanta.config"
        const val PERMISSION = "com.galtara.vanta.permission.CONFIG"
        val URI: Uri = Uri.parse("content://$AUTHORITY/kv")

        // cover
        const val COVER_APPS = "cover.apps"
        const val COVER_CLOCK = "cover.clock"
        const val COVER_BACKGROUND = "cover.background"
        const val COVER_DOUBLE_TAP = "cover.double_tap"
        const val AMBIENT_STYLE = "ambient.style"
        // look
        const val LOOK_WALL_DEPTH = "look.wall_depth"
        const val LOOK_GLASS = "look.glass"
        const val LOOK_AURA = "look.aura"
        const val LOOK_ICON_SHAPE = "look.icon_shape"
        // home
        const val HOME_CARDS = "home.cards"
        const val HOME_DOCK = "home.dock"
        const val HOME_DOCK_SLOTS = "home.dock_slots"
        const val HOME_DOCK_LABELS = "home.dock_labels"
        const val HOME_SWIPE_DOWN = "home.swipe_down"
        const val HOME_DOUBLE_TAP = "home.double_tap"
        const val HOME_ZO_CARDS_URL = "home.zo_cards_url"
        const val HOME_CLOCK_STYLE = "home.clock_style"
        const val HOME_GREETING = "home.greeting"
        const val AURORA_INTENSITY = "aurora.intensity"
        // guard
        const val GUARD_ENABLED = "guard.enabled"
        const val GUARD_LOCKED = "guard.locked"
        const val GUARD_RELOCK = "guard.relock"
        const val GUARD_RELOCK_MINUTES = "guard.relock_minutes"
        const val LOCK_CLOCK = "lock.clock"
        // empty list sentinel: "" means unset (use default), so "show
        // none" has to serialize as something else
        const val EMPTY_LIST = "-"

        /** editable-list helpers: ids filtered against the known
         *  set, "" → default, "-" → empty */
        fun idList(spec: String, known: List<String>, default: List<String> = known): List<String> =
            when {
                // A whitespace-only spec also counts as unset. With HOME_CARD_IDS, "clock,
                // zo,clock,bogus" splits and trims to clock, zo, clock, bogus; the unknown id is
                // dropped, then distinct leaves [clock, zo] in their first-seen order.
                spec.isBlank() -> default
                spec == EMPTY_LIST -> emptyList()
                else -> spec.split(',').map { it.trim() }.filter(known::contains).distinct()
            }

        /**
         * An empty list must become "-" so that idList reads it back as empty rather than as the
         * default; ["media","clock"] becomes "media,clock" and reads back in the same order.
         */
        fun idSpec(ids: List<String>): String =
            if (ids.isEmpty()) EMPTY_LIST else ids.joinToString(",")
        // cover page, edge and drawer
        const val COVER_SECONDS = "cover.seconds"
        const val EDGE_SIDE = "edge.side"
        const val EDGE_ENABLED = "edge.enabled"
        const val DRAWER_LABELS = "drawer.labels"
        const val DRAWER_KEYBOARD = "drawer.keyboard"
        const val DRAWER_FREQUENT = "drawer.frequent"
        const val DRAWER_COLUMNS = "drawer.columns"
        // gesture rail style
        const val RAIL_STYLE = "rail.style"
        const val WELCOME_DONE = "welcome.done"
        const val COVER_PANELS = "cover.panels"
        val HOME_CARD_IDS = listOf("clock", "capsules", "zo", "media", "glance", "notifications")
        val COVER_PANEL_IDS = listOf("clock", "notifications", "media", "controls", "apps")

        // AI provider settings
        const val AI_PROVIDER = "ai.provider"
        const val AI_BASE_URL = "ai.base_url"
        const val AI_API_KEY = "ai.api_key"
        const val AI_MODEL = "ai.model"
        const val AI_STT_MODEL = "ai.stt_model"
        const val AI_TTS_MODEL = "ai.tts_model"
        const val AI_TTS_VOICE = "ai.tts_voice"
        const val AI_SYSTEM_PROMPT = "ai.system_prompt"
    }

    /**
     * A null cursor, no rows or a null column value all yield def. Only these two exception types
     * are caught; any other exception reaches the caller.
     */
    fun get(key: String, def: String = ""): String =
        try {
            context.contentResolver.query(URI, null, key, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) ?: def else def
            } ?: def
        } catch (_: SecurityException) {
            def   // not granted yet
        } catch (_: IllegalArgumentException) {
            def   // provider not installed
        }

    /**
     * toBoolean gives true only for "true" in any letter case, so a stored "yes" reads as false
     * even when def is true.
     */
    fun getBool(key: String, def: Boolean): Boolean = get(key, def.toString()).toBoolean()
    /**
     * A stored value that isn't a whole number, such as "5m", yields def.
     */
    fun getInt(key: String, def: Int): Int = get(key, def.toString()).toIntOrNull() ?: def

    /**
     * No exceptions are caught here, so a missing grant or a missing provider reaches the caller,
     * unlike in get.
     */
    fun put(key: String, value: String) {
        context.contentResolver.insert(URI, ContentValues().apply {
            put("k", key)
            put("v", value)
        })
    }

    /** live-observe the config; onChange runs on the main thread */
    fun observe(onChange: () -> Unit): ContentObserver {
        val handler = Handler(Looper.getMainLooper())
        val observer = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) = onChange()
        }
        try {
            // Passing true also fires for changes on child URIs under /kv. If registration throws,
            // the observer is still returned, just never registered.
            context.contentResolver.registerContentObserver(URI, true, observer)
        } catch (_: SecurityException) { /* permission not yet granted */ }
        return observer
    }

    // null when the stored AI settings don't validate
    fun byoConfig(): Byo.Config? {
        // Only the exact value "zo" selects ZO; an unset or any other value means OPENAI.
        val provider = if (get(AI_PROVIDER, "openai") == "zo") Byo.Provider.ZO
        else Byo.Provider.OPENAI
        // Empty optional fields become null, while baseUrl and apiKey stay as strings that may be
        // empty.
        val config = Byo.Config(
            provider = provider,
            baseUrl = get(AI_BASE_URL),
            apiKey = get(AI_API_KEY),
            model = get(AI_MODEL).ifEmpty { null },
            sttModel = get(AI_STT_MODEL).ifEmpty { null },
            ttsModel = get(AI_TTS_MODEL).ifEmpty { null },
            ttsVoice = get(AI_TTS_VOICE).ifEmpty { null },
        )
        // The config is returned only when Byo.validate reports nothing; otherwise the caller gets
        // null.
        return config.takeIf { Byo.validate(it).isEmpty() }
    }

    /**
     * An unset aura key reaches byId as null rather than as an empty string.
     */
    fun aura(): Aura =
        VantaAuras.byId(get(LOOK_AURA).ifEmpty { null })

    /**
     * An unset value counts as "frosted", so this is true only when "solid" was stored.
     */
    fun glassSolid(): Boolean = get(LOOK_GLASS, "frosted") == "solid"
    fun glassFrost(): Float = glassFrostOf(get(LOOK_GLASS, "frosted"))

}
