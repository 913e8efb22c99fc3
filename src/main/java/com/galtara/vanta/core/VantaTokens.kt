/*
 * Holds the constants the UI reads: ARGB colors, dp sizes, alphas, spring tuning and animation
 * durations in milliseconds. VantaTheme maps bg, surface, surfaceHi, text, textDim and danger into
 * the Material scheme. vantaSpring takes SPRING_STIFFNESS and SPRING_DAMPING. edge and edgeDim are
 * only the static accent, because aura-aware surfaces go through accentEdge instead.
 */
package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared design tokens: palette, radii, geometry and motion tuning.
 */
object VantaTokens {

    const val DEVICE_NAME = "Vanta"

    // ── Surfaces ────────────────────────────────────────────────────────────
    val bg        = Color(0xFF000000)
    /**
     * Every color here has alpha 0xFF, so all of them are fully opaque.
     */
    val surface   = Color(0xFF0A0D10)
    val surfaceHi = Color(0xFF12181D)

    // ── Edge light ──────────────────────────────────────────────────────────
    val edge    = Color(0xFF35E0FF)
    val edgeDim = Color(0xFF1B6F80)
    val glow    = Color(0xFF35E0FF)

    // ── Status accents ──────────────────────────────────────────────────────
    val ok     = Color(0xFF5CFFB0)
    val warn   = Color(0xFFFFC24D)
    val danger = Color(0xFFFF4D6A)
    val violet = Color(0xFF7A5CFF)
    val ice    = Color(0xFFCFF4FF)

    // ── Type ────────────────────────────────────────────────────────────────
    val text    = Color(0xFFEAF6FA)
    val textDim = Color(0xFF8A9BA3)

    // ── Radii ───────────────────────────────────────────────────────────────
    val radiusChip  = 20.dp
    val radiusCard  = 30.dp
    val radiusSheet = 40.dp
    /**
     * Far larger than any component, so a rounded shape using it renders as a full pill or circle.
     */
    val radiusOrb   = 999.dp

    // ── Edge geometry ───────────────────────────────────────────────────────
    val edgeWidth  = 1.1.dp
    val glowRadius = 22.dp

    // ── Rail ────────────────────────────────────────────────────────────────
    val railWidth  = 84.dp
    val railHeight = 3.dp
    const val RAIL_IDLE_ALPHA       = 0.55f
    const val RAIL_FULLSCREEN_ALPHA = 0.18f
    /**
     * A multiplier, not a dp value.
     */
    const val RAIL_STRETCH_MAX      = 2.4f

    // ── Frost / lens ────────────────────────────────────────────────────────
    val frostChip    = 16.dp
    val frostCard    = 20.dp
    val frostSheet   = 34.dp
    val lensBand     = 22.dp
    val lensStrength = 13.dp

    // ── Microinteraction tuning ─────────────────────────────────────────────
    const val TILT_MAX_DEG   = 6f       // max rotateX/rotateY on press
    const val LIGHT_FOLLOW   = 0.35f    // tiltLight smoothing toward orientation
    const val SPRING_STIFFNESS = 380f
    /**
     * Below 1, so the spring is underdamped and overshoots slightly before it settles.
     */
    const val SPRING_DAMPING   = 0.78f
    /**
     * Durations in milliseconds, ordered FAST < BASE < SLOW.
     */
    const val FAST_MS  = 140
    const val BASE_MS  = 240            // transition baseline
    const val SLOW_MS  = 420
}
