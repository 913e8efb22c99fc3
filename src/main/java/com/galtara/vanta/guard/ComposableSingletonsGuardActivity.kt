/*
 * Holds composable lambdas for GuardActivity as stored values, so the same lambda instances are
 * reused and are not built again on each recomposition. Three are lazy-list item contents, two
 * section captions and a spacer. The fourth draws the shield glyph inside a box at 26dp in the
 * edge color.
 */
package com.galtara.vanta.guard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Glyphs
import com.galtara.vanta.core.VantaTokens

/** Shared composable lambdas used by [GuardActivity]. */
internal object ComposableSingletonsGuardActivity {

    // "Locked apps" list header.
    val lockedAppsCaption: @Composable (LazyItemScope.() -> Unit) =
        { Caption(text = "Locked apps") }

    /**
     * A fixed 8dp vertical gap, emitted as its own lazy list item.
     */
    val listSpacer: @Composable (LazyItemScope.() -> Unit) =
        { Spacer(modifier = Modifier.height(8.dp)) }

    // "Relock" list header.
    val relockCaption: @Composable (LazyItemScope.() -> Unit) =
        { Caption(text = "Relock") }

    // Shield glyph shown inside the orb.
    val shieldGlyph: @Composable BoxScope.() -> Unit =
        {
            Glyph(
                Glyphs.SHIELD,
                26.dp,
                VantaTokens.edge,
            )
        }
}
