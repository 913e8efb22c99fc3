/*
 * Defines the fixed set of selectable auras, each with its own accent, depth, ink and star colors,
 * and maps a stored id back to one of them. Lookups fall back to void, so an unknown id never
 * leaves a screen without colors.
 */
package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color

object VantaAuras {
    val void = Aura("void", "Void",
        edge = Color(0xFF35E0FF), edgeDim = Color(0xFF1B6F80),
        glow = Color(0xFF35E0FF), violet = Color(0xFF7A5CFF),
        ice = Color(0xFFCFF4FF),
    )
    val ember = Aura("ember", "Ember",
        edge = Color(0xFFFF6A3D), edgeDim = Color(0xFF8A3A20),
        glow = Color(0xFFFF7A45), violet = Color(0xFFFFC24D),
        ice = Color(0xFFFFE0CF),
    )
    val verdant = Aura("verdant", "Verdant",
        edge = Color(0xFF3DFF9E), edgeDim = Color(0xFF1E7A55),
        glow = Color(0xFF5CFFB0), violet = Color(0xFF3DE0FF),
        ice = Color(0xFFCFFFE8),
    )
    val iris = Aura("iris", "Iris",
        edge = Color(0xFF9A7CFF), edgeDim = Color(0xFF4A3A99),
        glow = Color(0xFFB08CFF), violet = Color(0xFF35E0FF),
        ice = Color(0xFFE8DCFF),
    )
    val rose = Aura("rose", "Rose",
        edge = Color(0xFFFF5C8A), edgeDim = Color(0xFF8A2F4D),
        glow = Color(0xFFFF7AA0), violet = Color(0xFFFFC24D),
        ice = Color(0xFFFFD6E2),
    )
    val mono = Aura("mono", "Mono",
        edge = Color(0xFFE8F2F6), edgeDim = Color(0xFF5A6A72),
        glow = Color(0xFFFFFFFF), violet = Color(0xFFCFF4FF),
        ice = Color(0xFFFFFFFF),
    )

    /**
     * byId searches this list in order, so ids must stay unique or the first match wins.
     */
    val all: List<Aura> = listOf(void, ember, verdant, iris, rose, mono)
    val default: Aura = void

    /**
     * A null or unmatched id returns default, so callers always get an Aura; byId("rose") gives
     * rose, and any unlisted id gives void.
     */
    fun byId(id: String?): Aura = all.firstOrNull { it.id == id } ?: default
}
