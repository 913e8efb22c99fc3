/*
 * Draws rounded glass panes in Compose, either as a refractive lens over a recorded backdrop, as a
 * window blur, or as a solid fill. BackdropSource records its content into a LayerBackdrop's
 * graphics layer and notes its root position. vantaGlass reads LocalBackdrop; when that is a
 * LayerBackdrop it redraws the layer shifted by the difference between the two root positions,
 * through a blur chained with the LIQUID_LENS runtime shader (RuntimeShader needs Android 13). The
 * lens shows whatever the source last recorded. LocalGlassSolid and LocalGlassFrost switch off
 * refraction and scale the blur for a whole subtree, and sheens, grain and a rim glint are painted
 * over every variant.
 */
package com.galtara.vanta.core

import android.graphics.Bitmap
import android.graphics.RuntimeShader
import android.graphics.Shader
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.random.Random

/**
 * Glass outside any BackdropSource gets WindowBackdrop, so it takes the window-blur path rather
 * than the refractive one.
 */
val LocalBackdrop = staticCompositionLocalOf<Backdrop> { WindowBackdrop }

/** Glass surfaces skip blur/refraction and render solid. */
val LocalGlassSolid = staticCompositionLocalOf { false }

/**
 * Frost multiplier applied by every surface: <1 = clearer,
 * >1 = deeper.
 */
val LocalGlassFrost = staticCompositionLocalOf { 1f }

/**
 * Any value other than "clear" or "deep" falls back to the neutral multiplier 1f.
 */
fun glassFrostOf(intensity: String): Float = when (intensity) {
    "clear" -> 0.5f
    "deep" -> 1.6f
    else -> 1f
}

@Composable
fun rememberLayerBackdrop(): LayerBackdrop {
    val layer = rememberGraphicsLayer()
    // Keyed on the layer, so the LayerBackdrop is only rebuilt if rememberGraphicsLayer hands back
    // a different layer.
    return remember(layer) { LayerBackdrop(layer) }
}

/**
 * Records its content into [backdrop]'s layer (drawing it on screen as
 * well), and re-provides [WindowBackdrop] so nested glass doesn't sample
 * this layer.
 */
@Composable
fun BackdropSource(
    backdrop: LayerBackdrop,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .onGloballyPositioned { backdrop.origin = it.positionInRoot() }
            .drawWithContent {
                // Content is drawn once into the layer and the layer is then drawn to screen, so
                // the source is not painted twice but still stays visible.
                backdrop.layer.record { this@drawWithContent.drawContent() }
                drawLayer(backdrop.layer)
            },
    ) {
        // Glass nested inside the source would otherwise sample the very layer it is being
        // recorded into.
        CompositionLocalProvider(LocalBackdrop provides WindowBackdrop) {
            content()
        }
    }
}

/**
 * Rounded glass surface with an optional outer halo.
 *
 * When the backdrop is a [LayerBackdrop], the surface is refractive: the
 * backdrop layer is drawn through a frost blur chained with the
 * [LIQUID_LENS] displacement shader. Otherwise the window is blurred via
 * [WindowBlur], falling back to a translucent fill. In solid mode a flat
 * surface colour is drawn instead. Light-driven sheens, grain and a
 * rotating rim glint are layered on top.
 */
fun Modifier.vantaGlass(
    radius: Dp = VantaTokens.radiusCard,
    tint: Color = VantaTokens.edge,
    glow: Float = 0f,
    frost: Dp = VantaTokens.frostCard,
): Modifier = composed {
    val backdrop = LocalBackdrop.current
    val solid = LocalGlassSolid.current
    val frostScale = LocalGlassFrost.current
    val light = LocalLight.current
    val view = LocalView.current
    // Created once per view and reused across draws of this element.
    val windowBlur = remember(view) { WindowBlur(view) }
    // Our position in the root, used to align the backdrop layer.
    val pos = remember { mutableStateOf(Offset.Zero) }
    val shape = RoundedCornerShape(radius)

    // Position is written on every layout pass and read inside the draw lambda, so moving the pane
    // changes the backdrop offset on the next draw.
    onGloballyPositioned { pos.value = it.positionInRoot() }
        .drawBehind {
            // Drawn before the clip so the halo rings can spread outside the pane's bounds.
            if (glow > 0f) drawHalo(radius.toPx(), tint, glow)
        }
        .clip(shape)
        .drawWithCache {
            // Corner radius is clamped to half the shorter side; for example 48px on a 200x60 pane
            // becomes 30px, which keeps the rounded rect and the shader's distance field valid.
            val r = minOf(radius.toPx(), minOf(size.width, size.height) / 2f)

            val path = Path().apply {
                addRoundRect(RoundRect(0f, 0f, size.width, size.height, CornerRadius(r)))
            }

            // For example a 20px frost under the "deep" multiplier of 1.6 gives a 32px blur sigma.
            val frostPx = frost.toPx() * frostScale

            // Lens layer carrying the blur + refraction render effect.
            val refractive = !solid && backdrop is LayerBackdrop
            val lens = if (refractive) {
                obtainGraphicsLayer().apply {
                    renderEffect = liquidLens(
                        size = this@drawWithCache.size,
                        radius = r,
                        sigma = frostPx,
                        band = VantaTokens.lensBand.toPx(),
                        strength = VantaTokens.lensStrength.toPx(),
                    )
                }
            } else null

            // Sheen whose direction follows the light position.
            val lightT = light.value
            // With light x at 0 the gradient runs straight down the centre; at 1 it runs
            // diagonally from the top-left corner to the bottom-right corner.
            val inset = Brush.linearGradient(
                0f to Color.White.copy(alpha = 0.13f),
                0.38f to Color.White.copy(alpha = 0.045f),
                1f to tint.copy(alpha = 0.035f),
                start = Offset(size.width * (0.5f - lightT.x * 0.5f), 0f),
                end = Offset(size.width * (lightT.x * 0.5f + 0.5f), size.height),
            )
            // Soft specular hot spot near the top, shifted by the light.
            val spec = Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.2f), Color.Transparent),
                center = Offset(
                    size.width * (0.18f - lightT.x * 0.3f),
                    -size.height * 0.08f,
                ),
                radius = size.maxDimension * 0.62f,
            )
            // Tinted fill light from the bottom-right corner.
            val fill = Brush.radialGradient(
                listOf(tint.copy(alpha = 0.1f), Color.Transparent),
                center = Offset(size.width, size.height * 1.1f),
                radius = size.maxDimension * 0.5f,
            )
            // Rim glint rotation in degrees, derived from the light position.
            val orbit = atan2(-(lightT.y + 0.9f), -(lightT.x + 0.55f)) * 180f / PI.toFloat()
            val sweep = rotatedSweep(size, orbit, tint)

            val blurArgb = Color.Black.copy(alpha = 0.22f).toArgb()
            val restSurface = VantaTokens.surface.copy(alpha = 0.86f)
            val edgeWidth = VantaTokens.edgeWidth.toPx()
            // Base layer choice runs in order: solid fill, refractive lens, window blur, and
            // finally a translucent fill when the window blur draws nothing.
            onDrawBehind {
                if (solid) drawPath(path, VantaTokens.surface)
                else if (lens != null) {
                    // The cast holds because lens is only non-null when the backdrop was a
                    // LayerBackdrop.
                    val backdrop = backdrop as LayerBackdrop
                    lens.record {
                        // Shift the source layer so it lines up with this
                        // surface.
                        val dx = backdrop.origin.x - pos.value.x
                        val dy = backdrop.origin.y - pos.value.y
                        // For example, a source at (0, 0) and a pane at (40, 120) give dx = -40
                        // and dy = -120, so the layer point (40, 120) lands on the pane's
                        // top-left. The finally block undoes the shift even if drawLayer throws.
                        drawContext.transform.translate(dx, dy)
                        try { drawLayer(backdrop.layer) } finally {
                            drawContext.transform.translate(-dx, -dy)
                        }
                    }
                    // Drawing the lens applies its render effect, so the backdrop is blurred and
                    // then refracted only when it reaches the screen.
                    drawLayer(lens)
                    // Darken the lens so text on top stays legible.
                    drawPath(path, Color.Black.copy(alpha = 0.18f))
                } else if (!windowBlur.draw(this, frostPx, r, blurArgb)) {
                    drawPath(path, restSurface)
                }
                // Sheens are painted over whichever base was chosen, including the solid one.
                // Grain alone is skipped in solid mode.
                drawPath(path, inset)
                drawPath(path, spec, blendMode = BlendMode.Screen)
                drawPath(path, fill, blendMode = BlendMode.Screen)
                if (!solid) drawPath(path, grainBrush(), blendMode = BlendMode.Screen)
                // Rim glint, clipped to the pane so only the inner half of
                // the stroke shows.
                val scope = drawContext
                val prevSize = scope.size
                scope.canvas.save()
                try {
                    // The stroke is 2 × edgeWidth wide and centred on the edge, so intersecting
                    // with the pane leaves a visible glint exactly edgeWidth wide.
                    scope.transform.clipPath(path, ClipOp.Intersect)
                    drawPath(
                        path,
                        sweep,
                        style = Stroke(2f * edgeWidth),
                    )
                } finally {
                    scope.canvas.restore()
                    // Size is written back after the canvas restore so later drawing in this scope
                    // sees the size it had before the glint.
                    scope.size = prevSize
                }
            }
        }
}

/**
 * Sweep gradient of fixed stops rotated by [deg]. The stops are shifted
 * around the circle and re-sorted, and the colour at the 0/1 seam is
 * interpolated across the wrap-around gap so the loop stays seamless.
 */
private fun rotatedSweep(size: Size, deg: Float, tint: Color): Brush {
    // The stops at 0 and 1 share a colour, so the unrotated loop already closes seamlessly.
    val pairs = listOf(
        0.00f to Color.White.copy(alpha = 0.95f),
        0.14f to tint.copy(alpha = 0.75f),
        0.28f to VantaTokens.violet.copy(alpha = 0.45f),
        0.44f to Color.White.copy(alpha = 0.05f),
        0.61f to Color.White.copy(alpha = 0.03f),
        0.80f to tint.copy(alpha = 0.45f),
        1.00f to Color.White.copy(alpha = 0.95f),
    )
    // Normalises into [0, 360) even for negative input, for example -121.4 becomes 238.6.
    val adg = ((deg % 360f) + 360f) % 360f
    // At 90 degrees the 0.80 stop wraps to 0.05 and the 0 and 1 stops both land on 0.25. Sorting
    // restores the ascending order that sweepGradient expects.
    val stops = pairs.map { (p, c) -> ((p + adg / 360f) % 1f) to c }
        .sortedBy { it.first }
    val first = stops.first()
    val last = stops.last()
    // The fraction is the gap from the last stop to 1 over the whole wrap-around gap. At 90
    // degrees the last stop is 0.86 and the first is 0.05, giving 0.14 / 0.19, about 0.74. The
    // floor keeps the division finite when the gap is near zero.
    val seam = lerpColor(
        last.second,
        first.second,
        (1f - last.first) / (1f - last.first + first.first).coerceAtLeast(1e-4f),
    )
    // Explicit stops at 0 and 1 with the same seam colour make both ends of the sweep meet without
    // a jump.
    val capped = listOf(0f to seam) + stops + listOf(1f to seam)
    return Brush.sweepGradient(
        *capped.toTypedArray(),
        center = Offset(size.width / 2f, size.height / 2f),
    )
}

/**
 * Blends each component linearly, so t = 0 yields a and t = 1 yields b.
 */
private fun lerpColor(a: Color, b: Color, t: Float) = Color(
    red = a.red + (b.red - a.red) * t,
    green = a.green + (b.green - a.green) * t,
    blue = a.blue + (b.blue - a.blue) * t,
    alpha = a.alpha + (b.alpha - a.alpha) * t,
)

/**
 * Six rings step outward to maxSpread while their alpha falls as 1/i; with glow 1 the first ring
 * has alpha 0.075 and the sixth 0.0125. Each stroke is maxSpread/3 wide but the rings are only
 * maxSpread/6 apart, so neighbours overlap into a soft glow.
 */
private fun DrawScope.drawHalo(radius: Float, tint: Color, glow: Float) {
    val maxSpread = VantaTokens.glowRadius.toPx() * glow
    for (i in 1..6) {
        val spread = maxSpread * i / 6f
        val alpha = 0.075f * glow / i
        drawRoundRect(
            color = tint.copy(alpha = alpha),
            topLeft = Offset(-spread, -spread),
            size = Size(size.width + spread * 2, size.height + spread * 2),
            cornerRadius = CornerRadius(radius + spread),
            style = Stroke(width = maxSpread / 3f),
        )
    }
}

/**
 * The shader uses the signed distance to the rounded rect. Outside the rect or deeper than band
 * from the rim, it only boosts saturation (a mix factor of 1.9 extrapolates past the original
 * colour). Inside the band, a central-difference normal and a weight m rising from 0 at the inner
 * band edge to 1 at the rim push the sample point outward. Red, green and blue are sampled at
 * 1.10, 1.0 and 0.90 of that offset, brightened by m × 0.06, and given full alpha.
 */
const val LIQUID_LENS = """
uniform shader content;
uniform float2 size;
uniform float radius;
uniform float band;
uniform float strength;

float sdRR(float2 p, float2 b, float r) {
    float2 q = abs(p) - b + r;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;
}

half4 main(float2 c) {
    float2 hb = size * 0.5;
    float2 p = c - hb;
    float d = sdRR(p, hb, radius);
    half4 base = content.eval(c);
    if (d > 0.0 || -d > band) {
        half l = dot(base.rgb, half3(0.2126, 0.7152, 0.0722));
        return half4(mix(half3(l), base.rgb, 1.9), base.a);
    }
    float e = 0.5;
    float2 n = float2(sdRR(p + float2(e, 0.0), hb, radius) - sdRR(p - float2(e, 0.0), hb, radius),
                      sdRR(p + float2(0.0, e), hb, radius) - sdRR(p - float2(0.0, e), hb, radius));
    n = n / max(length(n), 1e-4);
    float m = (1.0 + d / band);
    m = m * m;
    float2 off = n * m * strength;
    half r = content.eval(c + off * 1.10).r;
    half g = content.eval(c + off).g;
    half b = content.eval(c + off * 0.90).b;
    half3 col = half3(r, g, b);
    half l = dot(col, half3(0.2126, 0.7152, 0.0722));
    col = mix(half3(l), col, 1.9);
    col += half3(m * 0.06);
    return half4(col, 1.0);
}
"""

/**
 * Built lazily on first use and then shared by every glass surface.
 */
private var grain: ImageBitmap? = null

private fun liquidLens(
    size: Size,
    radius: Float,
    sigma: Float,
    band: Float,
    strength: Float,
): RenderEffect {
    val frost = android.graphics.RenderEffect.createBlurEffect(sigma, sigma, Shader.TileMode.CLAMP)
    val lens = RuntimeShader(LIQUID_LENS).apply {
        setFloatUniform("size", size.width, size.height)
        setFloatUniform("radius", radius)
        // Band is capped at 32% of the shorter side; a 100px-tall pane allows at most 32px.
        setFloatUniform("band", band.coerceAtMost(minOf(size.width, size.height) * 0.32f))
        setFloatUniform("strength", strength)
    }
    // The chain applies the blur first and feeds its result to the shader as the content input.
    val chained = android.graphics.RenderEffect.createChainEffect(
        android.graphics.RenderEffect.createRuntimeShaderEffect(lens, "content"),
        frost,
    )
    return chained.asComposeRenderEffect()
}

/** Cached white-noise tile, reused as a repeating shader brush. */
private fun grainBrush(): Brush {
    if (grain == null) {
        val size = 96
        // A fixed seed makes the noise tile identical on every run.
        val random = Random(501114)
        val pixels = IntArray(size * size)
        for (i in pixels.indices) {
            // White pixels with a small random alpha.
            val a = (random.nextFloat() * 0.06f * 255).toInt()
            // The alpha goes into the top byte, and OR with 0xFFFFFF sets the colour channels to
            // white.
            pixels[i] = (a shl 24) or 0xFFFFFF
        }
        grain = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).asImageBitmap()
    }
    // Only the bitmap is cached; a new repeating shader brush wraps it on every call.
    return ShaderBrush(ImageShader(grain!!, TileMode.Repeated, TileMode.Repeated))
}
