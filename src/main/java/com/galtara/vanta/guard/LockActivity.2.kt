/*
 * Renders a full-screen lock prompt that holds no state of its own: a centered column stacks the
 * orb, title, a small "Locked" label and the Unlock button, while a caption sits apart at the
 * bottom. Unlocking and leaving are handled entirely by the two callbacks the caller passes in.
 */
package com.galtara.vanta.guard

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Eyebrow
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaMaskShape

/** The in-app branded lock screen: an orb with the app's image (or a padlock), the title and an Unlock button. */
@Composable
private fun LockScreen(title: String, bitmap: ImageBitmap?, onUnlock: () -> Unit, onBack: () -> Unit) {
    // Catches the system back gesture while this screen is composed and sends it to onBack, so
    // back does not fall through to the default handling.
    BackHandler { onBack() }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Orb(size = 132.dp, active = true) {
                // A non-null bitmap is shown at 64dp, clipped to the mask shape and without a
                // content description. Otherwise the vector glyph is drawn at 52dp in the edge
                // colour.
                if (bitmap != null) Image(bitmap, null, Modifier.size(64.dp).clip(vantaMaskShape))
                else Glyph("M6 10.5h12v10H6zM8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5M12 14.5v2", 52.dp, VantaTokens.edge)
            }
            Spacer(Modifier.height(28.dp))
            // With maxLines = 1, a long title keeps to one line, so the button below stays where
            // it is.
            VText(title, 26.sp, VantaTokens.text, FontWeight.Light, maxLines = 1)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Glyph("M6 10.5h12v10H6zM8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5M12 14.5v2", 14.dp, VantaTokens.textDim); Spacer(Modifier.size(6.dp))
                Eyebrow("Locked")
            }
            Spacer(Modifier.height(40.dp))
            // vantaPress comes first in the modifier chain, so the whole glass chip, padding
            // included, responds to taps. The padding comes last and sets the space inside the
            // glass.
            Box(Modifier.vantaPress(onClick = onUnlock).vantaGlass(radius = VantaTokens.radiusChip, tint = VantaTokens.edge, tintAlpha = 0.6f).padding(horizontal = 30.dp, vertical = 15.dp)) {
                VText("Unlock", 15.sp, VantaTokens.edge, FontWeight.SemiBold)
            }
        }
        // This caption is placed in the outer Box, not the column, so it stays at the bottom
        // whatever the column's height. Padding after align lifts it 40dp.
        VText("Vanta Guard", 11.sp, VantaTokens.textDim.copy(alpha = 0.6f), FontWeight.Medium, Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp), letterSpacing = 1.6.sp)
    }
}
