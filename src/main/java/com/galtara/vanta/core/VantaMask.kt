/*
 * Compose Shape whose outline comes from the mask path selected by id. The path is copied into a
 * new Path and scaled to the requested size.
 */
package com.galtara.vanta.core

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class VantaMask(private val id: String) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path().apply {
            addPath(iconMaskPath(id))
        }

        // mask paths are drawn in a 100x100 box
        val matrix = Matrix().apply { scale(size.width / 100f, size.height / 100f) }
        // For a 48 by 48 size both axes scale by 0.48; a non-square size stretches the mask.
        path.transform(matrix)

        return Outline.Generic(path)
    }
}
