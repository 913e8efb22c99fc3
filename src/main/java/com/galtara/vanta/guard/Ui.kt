/*
 * Provides small Compose building blocks for a screen: styled text, a spring press-scale click
 * modifier, an uppercase caption, an animated toggle, a segmented selector and a search field.
 * They share VantaTokens colours and vantaSpring motion. vantaPress is the click path for the
 * toggle, each segment and the search field's Clear action. Every control is stateless apart from
 * its animations: the caller passes the current value and a callback and must feed the new value
 * back.
 */
package com.galtara.vanta.guard

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Eyebrow
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring

// ── Reusable typographic + interaction primitives ──────────────────────────

@Composable
fun VText(
    text: String,
    fontSize: TextUnit = 15.sp,
    color: Color = VantaTokens.text,
    fontWeight: FontWeight? = FontWeight.Normal,
    modifier: Modifier = Modifier,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
) = BasicText(
    text,
    modifier,
    TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight, letterSpacing = letterSpacing),
    maxLines = maxLines,
)

/** Spring press-scale click with no ripple indication. */
fun Modifier.vantaPress(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    // remember keeps one interaction source across recompositions, so the pressed state survives
    // redraws while the finger is down.
    val src = remember { MutableInteractionSource() }
    // Becomes true while the clickable below reports an active press on this same source.
    val pressed by src.collectIsPressedAsState()
    val scale by animateFloatAsState(
        if (pressed) 0.95f else 1f, vantaSpring(), label = "press",
    )
    // The scale is applied in the layer, so only drawing shrinks and layout does not move.
    // indication = null removes the ripple, leaving the scale as the only press feedback.
    graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = src, indication = null, enabled = enabled, onClick = onClick)
}

/**
 * Uppercases the text and adds fixed top and bottom padding after any modifier the caller passes.
 */
@Composable
fun Caption(text: String, modifier: Modifier = Modifier) = Eyebrow(text, modifier.padding(top = 22.dp, bottom = 10.dp))

@Composable
fun VantaToggle(checked: Boolean, onChange: (Boolean) -> Unit) {
    // The track is 52dp wide with 4dp padding on each side, leaving 44dp. A 22dp knob offset by
    // 22dp therefore sits flush against the right edge.
    val knobX by animateDpAsState(
        if (checked) 22.dp else 0.dp, vantaSpring(), label = "toggle",
    )
    val track by animateColorAsState(
        if (checked) VantaTokens.edge.copy(alpha = 0.28f) else VantaTokens.surfaceHi, label = "track",
    )
    val knob by animateColorAsState(
        if (checked) VantaTokens.edge else VantaTokens.textDim, label = "knob",
    )
    // vantaPress comes before padding, so the whole 52×30dp pill responds to taps. The 4dp padding
    // leaves 30−8 = 22dp of height, which matches the knob size.
    Box(
        Modifier.size(52.dp, 30.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(track)
            .vantaPress { onChange(!checked) }
            .padding(4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            Modifier.offset(x = knobX).size(22.dp).drawBehind {
                // Soft phosphor glow under the knob when on.
                if (checked) {
                    // The glow radius is 0.9 × 22dp = 19.8dp against the knob's 11dp, so it spills
                    // outside the knob's box. The track's rounded clip trims it.
                    drawCircle(knob.copy(alpha = 0.35f), radius = size.minDimension * 0.9f)
                }
                // With no radius given, the circle uses half the box's smaller side and fills the
                // 22dp knob.
                drawCircle(knob)
            },
        )
    }
}

@Composable
fun <T> Segments(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .vantaGlass(radius = VantaTokens.radiusChip)
            .padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Each option gets its own animation states, tied to its position in the list. Reordering
        // options moves those states with the positions.
        options.forEach { (value, label) ->
            val active = value == selected
            val bg by animateColorAsState(
                if (active) VantaTokens.edge.copy(alpha = 0.18f) else Color.Transparent, label = "seg",
            )
            val fg by animateColorAsState(
                if (active) VantaTokens.edge else VantaTokens.textDim, label = "segfg",
            )
            // weight(1f) gives every segment an equal share of the row, whatever its label length.
            Box(
                Modifier.weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(bg)
                    .vantaPress { onSelect(value) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                VText(
                    label, 14.sp, fg,
                    if (active) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun SearchField(value: String, onChange: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .padding(vertical = 6.dp)
            .vantaGlass(radius = VantaTokens.radiusChip)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The placeholder and the text field are stacked in one Box. The placeholder appears only
        // while the value is empty, so it never overlaps typed text.
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) {
                VText("Search apps", color = VantaTokens.textDim.copy(alpha = 0.5f), maxLines = 1)
            }
            BasicTextField(
                value = value,
                onValueChange = onChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = VantaTokens.text, fontSize = 15.sp),
                singleLine = true,
                cursorBrush = SolidColor(VantaTokens.edge),
            )
        }
        // Clear only calls onChange with an empty string. The field empties once the caller passes
        // that value back.
        if (value.isNotEmpty()) {
            Spacer(Modifier.width(10.dp))
            VText(
                "Clear", 13.sp, VantaTokens.edge, FontWeight.Medium,
                modifier = Modifier.vantaPress { onChange("") },
            )
        }
    }
}
