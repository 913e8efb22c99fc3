package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/**
 * A themed app icon: the base bitmap, an optional glyph layer and a hue.
 */
class VantaIcon private constructor(
    val bitmap: ImageBitmap,
    val glyph: ImageBitmap?,     // null = no glyph layer
    val hue: Color,
)
