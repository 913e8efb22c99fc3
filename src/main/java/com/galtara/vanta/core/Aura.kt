package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color

/** A named colour theme. */
data class Aura(
    val id: String,
    val label: String,
    val edge: Color,
    val edgeDim: Color,
    val glow: Color,
    val violet: Color,
    val ice: Color,
) {
    /** The aura's primary accent as `#RRGGBB`. */
    val accentHex: String
        get() = "#%06X".format(
            (((edge.red * 255).toInt() shl 16) or
                ((edge.green * 255).toInt() shl 8) or
                (edge.blue * 255).toInt()) and 0xFFFFFF,
        )
}
