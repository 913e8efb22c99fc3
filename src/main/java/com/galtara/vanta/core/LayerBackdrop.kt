package com.galtara.vanta.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * A [Backdrop] sourced from a [GraphicsLayer].
 */
class LayerBackdrop(internal val layer: GraphicsLayer) : Backdrop {
    /** Top-left of [layer]. */
    internal var origin: Offset by mutableStateOf(Offset.Zero)
}
