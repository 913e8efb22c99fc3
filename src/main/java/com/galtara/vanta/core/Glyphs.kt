/*
 * Keeps icon outlines as SVG path-data strings, one compile-time constant per icon, plus a
 * name-keyed map over them for lookup at runtime. The icon paths use coordinates within 0 to 24,
 * while MASK uses 0 to 100, so a renderer has to scale the two kinds to different viewports. A
 * string may hold several subpaths, each starting at its own M, and it mixes absolute uppercase
 * commands with relative lowercase ones. Map lookups are case-sensitive and return null for an
 * unknown name, so callers must handle a missing key.
 */
package com.galtara.vanta.core

/**
 * Because the paths are const vals, each use of one is inlined; only the map below is built, when
 * the object is first accessed.
 */
object Glyphs {
    /**
     * Closed outline spanning the full 0 to 100 box, mixing straight edges with cubic curves; the
     * trailing Z joins the last curve's end back to the start at 50,0.
     */
    const val MASK       = "M 50 0 L 76 0 C 80 0 82.5 1 85 3.5 L 96.5 15 C 99 17.5 100 20 100 24 L 100 50 C 100 88 88 100 50 100 C 12 100 0 88 0 50 C 0 12 12 0 50 0 Z"
    /**
     * A closed hexagon subpath, then an open subpath of three strokes inside it; only the first
     * ends in z, so only the hexagon is a closed shape.
     */
    const val ZO =
        "M12 3.2l7.6 4.4v8.8L12 20.8l-7.6-4.4V7.6zM8.6 9h6.8l-6.8 6h6.8"
    /**
     * The circle is two 180-degree arcs because one arc cannot start and end at the same point;
     * the open subpaths after it are single strokes.
     */
    const val KNOB =
        "M12 4.5a7.5 7.5 0 1 0 0 15 7.5 7.5 0 0 0 0-15zM12 4.5V8M12 12l3.5-3.5M4.5 12H3M21 12h-1.5M12 21v-1.5"
    const val SPARK =
        "M12 3.5l1.9 5.1 5.1 1.9-5.1 1.9L12 17.5l-1.9-5.1L5 10.5l5.1-1.9zM18.5 16l.8 2.2 2.2.8-2.2.8-.8 2.2-.8-2.2-2.2-.8 2.2-.8z"

    /**
     * The a2 2 commands are small corner arcs, and the 16.5-radius arc sweeps the long curved side
     * between them.
     */
    const val PHONE =
        "M6.5 3.5h2.8l1.6 4.2-2.1 1.3a11 11 0 0 0 6.2 6.2l1.3-2.1 4.2 1.6v2.8a2 2 0 0 1-2 2A16.5 16.5 0 0 1 4.5 5.5a2 2 0 0 1 2-2z"
    const val VIBRATE =
        "M8.5 4.5h7v15h-7zM5 8v8M19 8v8M2.5 10v4M21.5 10v4"
    const val SOUND =
        "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9a4.5 4.5 0 0 1 0 6M18.8 6.5a8 8 0 0 1 0 11"
    const val MUTE =
        "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9.5l5 5M21 9.5l-5 5"
    const val BATTERY =
        "M4 8h14.5v8H4zM20.5 10.5v3"
    const val BT =
        "M7 7.5l10 9-5 4.5v-18l5 4.5-10 9"
    const val MUSIC =
        "M9 17.5V6l10.5-2.5v11.5M9 17.5a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM19.5 15a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM9 9.5l10.5-2.5"

    /**
     * Each h.01 draws a segment only 0.01 long, which shows as a dot once stroked; the three here
     * sit side by side at y 11.
     */
    const val CHAT =
        "M4.5 5.5h15a1 1 0 0 1 1 1v9a1 1 0 0 1-1 1H10l-4.5 3.5V16.5h-1a1 1 0 0 1-1-1v-9a1 1 0 0 1 1-1zM8 11h.01M12 11h.01M16 11h.01"
    const val MAIL =
        "M4 6.5h16v11H4zM4.5 7l7.5 6 7.5-6"
    const val CAMERA =
        "M4 8.5h3.5L9.3 6h5.4l1.8 2.5H20a.5.5 0 0 1 .5.5v9.5a.5.5 0 0 1-.5.5H4a.5.5 0 0 1-.5-.5V9a.5.5 0 0 1 .5-.5zM12 10.2a3.3 3.3 0 1 0 0 6.6 3.3 3.3 0 0 0 0-6.6z"

    const val GLOBE =
        "M12 3.5a8.5 8.5 0 1 0 0 17 8.5 8.5 0 0 0 0-17zM3.5 12h17M12 3.5c2.4 2.3 3.6 5.1 3.6 8.5s-1.2 6.2-3.6 8.5c-2.4-2.3-3.6-5.1-3.6-8.5s1.2-6.2 3.6-8.5z"
    const val FOLDER =
        "M3.5 6.5h6l2 2h9v10h-17z"
    const val MAP =
        "M9 4.5l-5.5 2v13l5.5-2 6 2 5.5-2v-13l-5.5 2zM9 4.5v13M15 6.5v13"
    /**
     * The final arc ends 0.1 from where it starts because SVG skips an arc whose endpoints
     * coincide, so this nearly closes a circle of radius 1.2.
     */
    const val PHOTOS =
        "M4 5.5h16v13H4zM4 15l4.5-4.5 4 4 2.5-2.5 5 5M15.5 9.2a1.2 1.2 0 1 0 0 .1"

    // ── Time & Weather ──
    const val CLOCK =
        "M12 3.5a8.5 8.5 0 1 0 0 17 8.5 8.5 0 0 0 0-17zM12 7.5V12l3 2"
    const val CALENDAR =
        "M4.5 6h15v14h-15zM4.5 10h15M8.5 3.5V7M15.5 3.5V7M8 13.5h.01M12 13.5h.01M16 13.5h.01M8 16.8h.01M12 16.8h.01"
    const val WEATHER =
        "M8 9.5a3.5 3.5 0 0 1 6.8-1.2A3.5 3.5 0 1 1 16 15H7a3 3 0 0 1-.4-6M9.5 17.5l-1 2.5M13 17.5l-1 2.5M16.5 17.5l-1 2.5"

    // ── System ──
    const val CLOUD =
        "M7 18.5h10a4 4 0 0 0 .6-7.95A5.5 5.5 0 0 0 7 11a3.75 3.75 0 0 0 0 7.5z"
    const val BOLT =
        "M13 2.5L5 13.5h6l-1 8 8-11h-6z"
    const val TERM =
        "M4 5.5h16v13H4zM7.5 10l3 2.5-3 2.5M12.5 15.5h4"
    const val WIFI =
        "M3 9.5a13 13 0 0 1 18 0M6 12.8a8.5 8.5 0 0 1 12 0M9 16a4 4 0 0 1 6 0M12 19.2h.01"
    const val CELL =
        "M5 18.5v-3M9.5 18.5v-6M14 18.5v-9M18.5 18.5v-12"
    const val TORCH =
        "M8 3.5h8v4l-2 3v10h-4v-10l-2-3zM8 7.5h8M12 13v2"
    const val MOON =
        "M19.5 14.5A8 8 0 0 1 9.5 4.5a8 8 0 1 0 10 10z"
    const val HOTSPOT =
        "M12 12.5h.01M8.5 16a5 5 0 0 1 0-7M15.5 9a5 5 0 0 1 0 7M5.5 19a9.2 9.2 0 0 1 0-13M18.5 6a9.2 9.2 0 0 1 0 13"
    const val ROTATE =
        "M4.5 12a7.5 7.5 0 0 1 13-5.1M19.5 12a7.5 7.5 0 0 1-13 5.1M17.5 3v4h-4M6.5 21v-4h4"
    const val GLASSES =
        "M3 13.5a3.5 3.5 0 1 0 7 0 3.5 3.5 0 0 0-7 0zM14 13.5a3.5 3.5 0 1 0 7 0 3.5 3.5 0 0 0-7 0zM10 13c1.3-1 2.7-1 4 0M3.3 12l2-5.5M20.7 12l-2-5.5"

    // ── Power & Security ──
    const val POWER =
        "M12 3.5v8M7 6.2a7.5 7.5 0 1 0 10 0"
    const val RESTART =
        "M19.5 12a7.5 7.5 0 1 1-2.2-5.3M19.5 4v4.5H15"
    const val LOCK =
        "M6 10.5h12v10H6zM8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5M12 14.5v2"
    const val SHIELD =
        "M12 3.5l7.5 3v5.5c0 4.3-3.2 7.4-7.5 8.5-4.3-1.1-7.5-4.2-7.5-8.5V6.5z"
    /**
     * Repeats the SHIELD outline exactly and adds a check-mark subpath, so editing one shape does
     * not change the other.
     */
    const val RECOVERY =
        "M12 3.5l7.5 3v5.5c0 4.3-3.2 7.4-7.5 8.5-4.3-1.1-7.5-4.2-7.5-8.5V6.5zM9 12l2 2 4-4"
    /**
     * A triangle closed with z, then a vertical stroke and an h.01 dot beneath it.
     */
    const val SOS =
        "M12 3.5l9 16H3zM12 10v4.5M12 17.2h.01"

    const val SEARCH =
        "M10.5 4a6.5 6.5 0 1 0 0 13 6.5 6.5 0 0 0 0-13zM15.3 15.3l4.7 4.7"
    const val MIC =
        "M12 3.5a3 3 0 0 0-3 3v5a3 3 0 0 0 6 0v-5a3 3 0 0 0-3-3zM6 11.5a6 6 0 0 0 12 0M12 17.5v3"
    const val PLAY =
        "M8 5.5v13l10-6.5z"
    /**
     * Two open vertical strokes that enclose no area, unlike PLAY, which closes its triangle with
     * z.
     */
    const val PAUSE =
        "M8 5.5v13M16 5.5v13"
    /**
     * NEXT and PREV mirror each other about x 12: the triangle tips at 15 and 9 and the bars at 18
     * and 6 swap sides.
     */
    const val NEXT =
        "M6 5.5l9 6.5-9 6.5zM18 5.5v13"
    const val PREV =
        "M18 5.5l-9 6.5 9 6.5zM6 5.5v13"

    // ── Input (Keyboard) ──
    const val BACK =
        "M15 5.5L8.5 12l6.5 6.5"
    const val SHIFT =
        "M12 4.5l7 7.5h-4v7h-6v-7H5z"
    const val DEL =
        "M9 6h11v12H9l-5.5-6zM12 9.5l5 5M17 9.5l-5 5"
    const val EMOJI =
        "M12 3.5a8.5 8.5 0 1 0 0 17 8.5 8.5 0 0 0 0-17zM8.5 14.5c2 2 5 2 7 0M9 9.5h.01M15 9.5h.01"
    const val DOTS =
        "M6 12h.01M12 12h.01M18 12h.01"
    const val SEND =
        "M4.5 12l15-7.5-5 15-2.5-6.5z"

    // ── Utility ──
    const val PLUS =
        "M12 5v14M5 12h14"
    const val ARROW =
        "M9 5.5l6.5 6.5L9 18.5"
    const val CLOSE =
        "M6 6l12 12M18 6L6 18"
    const val CLIP =
        "M9 4.5h6v2.5H9zM7 5.5H5.5v15h13v-15H17M8.5 11h7M8.5 14.5h7M8.5 18h4"
    const val SHOT =
        "M4 8V4.5h3.5M16.5 4.5H20V8M20 16v3.5h-3.5M7.5 19.5H4V16M12 9.5a2.5 2.5 0 1 0 0 5 2.5 2.5 0 0 0 0-5z"
    const val ALARM =
        "M12 6a7 7 0 1 0 0 14 7 7 0 0 0 0-14zM12 9.5V13l2.2 1.5M4.5 5.5l3-2.5M19.5 5.5l-3-2.5"
    const val NET =
        "M12 3.5a8.5 8.5 0 1 0 0 17 8.5 8.5 0 0 0 0-17zM3.5 12h17M12 3.5v17"
    /**
     * The first subpath closes a half circle with z, so it can be filled, and the second traces
     * the other half as an open arc.
     */
    const val DISPLAY =
        "M12 4.5a7.5 7.5 0 1 0 0 15zM12 4.5a7.5 7.5 0 0 1 0 15"
    const val DISK =
        "M4.5 6.5h15v11h-15zM4.5 13.5h15M16.5 15.5h.01"
    /**
     * Four 5-by-5 squares placed at 5 and 14 on each axis, leaving a gap of 4 between them.
     */
    const val APPS =
        "M5 5h5v5H5zM14 5h5v5h-5zM5 14h5v5H5zM14 14h5v5h-5z"
    const val DEVICES =
        "M3.5 6h11v9h-11zM7 18.5h4M17.5 8.5h3v10h-3z"
    const val INFO =
        "M12 3.5a8.5 8.5 0 1 0 0 17 8.5 8.5 0 0 0 0-17zM12 11v5.5M12 7.8h.01"

    // Glyph paths by lowercase name; MASK is not part of this lookup.
    val all: Map<String, String> = mapOf(
        "phone" to PHONE, "chat" to CHAT, "globe" to GLOBE, "camera" to CAMERA,
        "music" to MUSIC, "mail" to MAIL, "map" to MAP, "photos" to PHOTOS,
        "clock" to CLOCK, "calendar" to CALENDAR, "zo" to ZO, "folder" to FOLDER,
        "knob" to KNOB, "cloud" to CLOUD, "bolt" to BOLT, "term" to TERM,
        "wifi" to WIFI, "cell" to CELL, "bt" to BT, "torch" to TORCH,
        "moon" to MOON, "hotspot" to HOTSPOT, "rotate" to ROTATE, "glasses" to GLASSES,
        "power" to POWER, "restart" to RESTART, "recovery" to RECOVERY, "lock" to LOCK,
        "sos" to SOS, "search" to SEARCH, "mic" to MIC, "play" to PLAY,
        "pause" to PAUSE, "next" to NEXT, "prev" to PREV, "alarm" to ALARM,
        "shield" to SHIELD, "apps" to APPS, "disk" to DISK,
        "sound" to SOUND, "display" to DISPLAY,
        "net" to NET, "spark" to SPARK, "info" to INFO, "battery" to BATTERY,
        "devices" to DEVICES, "plus" to PLUS, "arrow" to ARROW,
        "close" to CLOSE, "clip" to CLIP, "shot" to SHOT, "weather" to WEATHER,
        "back" to BACK, "shift" to SHIFT, "del" to DEL, "emoji" to EMOJI,
        "send" to SEND, "vibrate" to VIBRATE, "mute" to MUTE, "dots" to DOTS,
    )
}
