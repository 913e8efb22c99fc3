/*
 * Small shared parts the Vanta screens build on: the glass Orb, path Glyphs drawn from Glyphs
 * strings, the Eyebrow label, and the icon mask shape that VantaLiveTheme selects through
 * LocalIconShape.
 */
package com.galtara.vanta.core

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/** Icon shape id of the live look; [VantaLiveTheme] provides it, "squircle" unless set. */
val LocalIconShape = staticCompositionLocalOf { "squircle" }

/** The mask [Shape] of the current icon shape id. */
val vantaMaskShape: Shape
    @Composable @ReadOnlyComposable get() = VantaMask(LocalIconShape.current)

/** The mask path of shape [id] in its 100-unit box; [Glyphs.MASK] is the one mask, so every id gets it. */
fun iconMaskPath(id: String): Path = PathParser().parsePathString(Glyphs.MASK).toPath()

/** Strokes a [Glyphs] path (a 24-unit box) at [size] in [color]. */
@Composable
fun Glyph(path: String, size: Dp, color: Color) {
    val parsed = remember(path) { PathParser().parsePathString(path).toPath() }
    Canvas(Modifier.size(size)) {
        scale(this.size.minDimension / 24f, pivot = Offset.Zero) {
            drawPath(parsed, color, style = Stroke(1.6f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

/** Small uppercase letter-spaced label. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier) = BasicText(
    text.uppercase(),
    modifier,
    TextStyle(color = VantaTokens.textDim, fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.6.sp),
)

/** Round glass orb that glows while [active], with [glyph] and [content] centred. */
@Composable
fun Orb(size: Dp, active: Boolean, glyph: String? = null, content: @Composable BoxScope.() -> Unit = emptyBoxContent) {
    Box(
        Modifier.size(size).vantaGlass(radius = VantaTokens.radiusOrb, tint = accentEdge, glow = if (active) 1f else 0f),
        contentAlignment = Alignment.Center,
    ) {
        if (glyph != null) Glyph(glyph, size * 0.46f, if (active) accentEdge else VantaTokens.textDim)
        content()
    }
}
