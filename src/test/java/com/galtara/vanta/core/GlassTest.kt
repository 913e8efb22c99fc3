/*
 * Renders vantaGlass panes, the icon mask and a Glyph into a real bitmap, then reads back pixel
 * colours. NATIVE graphics and a fixed w400dp-h600dp-mdpi screen make one dp equal one pixel, so
 * the dp offsets used in the content are also the pixel coordinates that rgb reads. render places
 * the content on a black full-screen box, waits for idle and captures the window through
 * Phone.shot.
 */
package com.galtara.vanta.core

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-mdpi")
class GlassTest {
    /**
     * Registers ComponentActivity so that the rule below can start it, even though the manifest
     * does not declare it.
     */
    init { Phone.allowComponentActivity() }

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The gradient runs red, then green, then blue across the width, so green lies in the middle
     * and red and blue lie at the edges.
     */
    private val stripes = Brush.horizontalGradient(listOf(Color.Red, Color.Green, Color.Blue))

    /**
     * Each pane spans x 50..250 and y..y+60, so sampling at x 150 hits the green middle of a
     * 300-wide stripe.
     */
    @Composable private fun Pane(y: Int) = Box(Modifier.offset(50.dp, y.dp).size(200.dp, 60.dp).vantaGlass())

    private fun render(content: @Composable () -> Unit): Bitmap {
        rule.setContent { Box(Modifier.fillMaxSize().background(Color.Black)) { content() } }
        rule.waitForIdle()
        return Phone.shot(rule.activity)
    }
    /**
     * Splits an ARGB pixel into its red, green and blue bytes and drops alpha.
     */
    private fun Bitmap.rgb(x: Int, y: Int) = getPixel(x, y).let { Triple(it shr 16 and 255, it shr 8 and 255, it and 255) }

    @Test fun glassDrawsSolidTranslucentOrAsALensOverItsBackdrop() {
        val shot = render {
            Box(Modifier.size(300.dp, 170.dp).background(stripes))
            // The pane at y 20 is drawn solid and the pane at y 100 gets the default translucent
            // fill. The pane at y 200 is drawn over a layer backdrop that covers y 180..280 and
            // holds the same stripes.
            CompositionLocalProvider(LocalGlassSolid provides true) { Pane(20) }
            Pane(100)
            val backdrop = rememberLayerBackdrop()
            BackdropSource(backdrop, Modifier.offset(0.dp, 180.dp).size(300.dp, 100.dp)) {
                Box(Modifier.fillMaxSize().background(stripes))
            }
            CompositionLocalProvider(LocalBackdrop provides backdrop) { Pane(200) }
        }
        // Over the green middle of the stripes: solid hides it, the fallback fill dims it, the lens shows it.
        assertTrue(shot.rgb(150, 50).second < 0x30)
        // y 50 falls inside the solid pane (20..80), y 130 inside the plain pane (100..160) and y
        // 230 inside the lens pane (200..260).
        assertTrue(shot.rgb(150, 130).second in 0x30..0x80)
        assertTrue(shot.rgb(150, 230).second > 0xA0)
        // The lens shows the backdrop where it lies: red on the left, blue on the right.
        shot.rgb(60, 230).let { (r, g, b) -> assertTrue(r > g && r > b) }
        shot.rgb(240, 230).let { (r, g, b) -> assertTrue(b > r && b > g) }
    }

    @Test fun maskShapeClipsToTheMaskAndGlyphStrokesItsPath() {
        val shot = render {
            // A 100-dp white square clipped by the mask. At mdpi its pixels span 0..99, so the
            // corner probes below sit at its very edges.
            Box(Modifier.size(100.dp).clip(vantaMaskShape).background(Color.White))
            Box(Modifier.offset(150.dp, 0.dp)) { Glyph(Glyphs.LOCK, 48.dp, Color.White) }
        }
        val white = Triple(255, 255, 255)
        // The mask's straight top edge runs to x 76, its top-right corner is cut and its top-left rounded.
        assertEquals(white, shot.rgb(50, 50))
        assertEquals(white, shot.rgb(70, 1))
        assertNotEquals(white, shot.rgb(98, 1))
        assertNotEquals(white, shot.rgb(3, 3))
        // Counts bright red-channel pixels in the 48×48 glyph box at x 150..197. A stroked outline
        // is expected to light at least 100 of them but no more than a third of the box (48*48/3 =
        // 768), which a filled shape would exceed.
        val stroked = (150 until 198).sumOf { x -> (0 until 48).count { y -> shot.rgb(x, y).first > 0x80 } }
        assertTrue(stroked in 100..48 * 48 / 3)
    }
}
