/*
 * Defines the fixed set of selectable auras, each with its own accent, depth, ink and star colors,
 * and maps a stored id back to one of them. Lookups fall back to void, so an unknown id never
 * leaves a screen without colors.
 */
package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color

object VantaAuras {
    val void = Aura("void", "Void",
        accent = Color(0xFF35E0FF), accentDeep = Color(0xFF1B6F80),
        depth = Color(0xFF35E0FF), ink = Color(0xFF7A5CFF),
        stars = Color(0xFFCFF4FF),
    )
    val ember = Aura("ember", "Ember",
        accent = Color(0xFFFF6A3D), accentDeep = Color(0xFF8A3A20),
        depth = Color(0xFFFF7A45), ink = Color(0xFFFFC24D),
        stars = Color(0xFFFFE0CF),
    )
    val verdant = Aura("verdant", "Verdant",
        accent = Color(0xFF3DFF9E), accentDeep = Color(0xFF1E7A55),
        depth = Color(0xFF5CFFB0), ink = Color(0xFF3DE0FF),
        stars = Color(0xFFCFFFE8),
    )
    val iris = Aura("iris", "Iris",
        accent = Color(0xFF9A7CFF), accentDeep = Color(0xFF4A3A99),
        depth = Color(0xFFB08CFF), ink = Color(0xFF35E0FF),
        stars = Color(0xFFE8DCFF),
    )
    val rose = Aura("rose", "Rose",
        accent = Color(0xFFFF5C8A), accentDeep = Color(0xFF8A2F4D),
        depth = Color(0xFFFF7AA0), ink = Color(0xFFFFC24D),
        stars = Color(0xFFFFD6E2),
    )
    val mono = Aura("mono", "Mono",
        accent = Color(0xFFE8F2F6), accentDeep = Color(0xFF5A6A72),
        depth = Color(0xFFFFFFFF), ink = Color(0xFFCFF4FF),
        stars = Color(0xFFFFFFFF),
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
