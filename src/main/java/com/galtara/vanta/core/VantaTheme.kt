/*
 * Sets up the app's theme. VantaTheme publishes the tilt light, the glass flags and the aura
 * through composition locals, then wraps content in a Material3 dark scheme: primary, secondary
 * and outline come from the aura, and every other slot comes from VantaTokens. VantaLiveTheme sits
 * above it. It builds one VantaConfig per context and keeps a snapshot of the look in Compose
 * state. It replaces that snapshot each time the config observer fires, and the new values
 * recompose VantaTheme. accentEdge and vantaSpring are small helpers that read the same aura and
 * token values.
 */
package com.galtara.vanta.core

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** Active palette. Defaults to [VantaAuras.default]; [VantaLiveTheme] swaps it from the live config. */
val LocalAura: ProvidableCompositionLocal<Aura> = staticCompositionLocalOf { VantaAuras.default }

/** The active aura's edge color — accent surfaces read this rather than `VantaTokens.edge`. */
val accentEdge: Color
    /**
     * Only reads a composition local, so other read-only composables can call it, and it returns
     * whatever aura the nearest provider supplies.
     */
    @Composable @ReadOnlyComposable get() = LocalAura.current.edge

/**
 * The theme root. Provides the tilt light, glass solidity/frost and the aura, over a
 * Material3 dark scheme built from the aura and [VantaTokens] so stock M3 widgets match.
 */
@Composable
fun VantaTheme(
    glassSolid: Boolean = false,
    aura: Aura = VantaAuras.default,
    glassFrost: Float = 1f,
    content: @Composable () -> Unit,
) {
    // Created before the provider, so the whole subtree shares one light instance.
    val light = rememberTiltLight()
    // LocalAura is a static local, so providing a different aura recomposes the whole content
    // subtree, not just the readers.
    CompositionLocalProvider(
        LocalLight provides light,
        LocalGlassSolid provides glassSolid,
        LocalAura provides aura,
        LocalGlassFrost provides glassFrost,
    ) {
        // Only these slots are set, and the rest keep the darkColorScheme defaults. onPrimary is
        // the black bg, so content on aura-colored primary surfaces is drawn dark.
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = aura.edge,
                onPrimary = VantaTokens.bg,
                secondary = aura.edgeDim,
                background = VantaTokens.bg,
                onBackground = VantaTokens.text,
                surface = VantaTokens.surface,
                onSurface = VantaTokens.text,
                surfaceVariant = VantaTokens.surfaceHi,
                onSurfaceVariant = VantaTokens.textDim,
                error = VantaTokens.danger,
                outline = aura.edgeDim,
            ),
            content = content,
        )
    }
}

/** Shared spring used for Vanta motion. */
fun <T> vantaSpring(): SpringSpec<T> = spring<T>(
    dampingRatio = VantaTokens.SPRING_DAMPING,
    stiffness = VantaTokens.SPRING_STIFFNESS,
)

/**
 * Observes the VantaConfig settings and rebuilds [VantaTheme] in place, so changes to
 * glass solidity, frost, aura or icon shape apply while the surface is shown.
 */
@Composable
fun VantaLiveTheme(content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // Rebuilt only when the context changes.
    val config = remember(ctx) { VantaConfig(ctx) }
    // Seeded synchronously, so the first frame already reflects the saved settings.
    var look by remember { mutableStateOf(LiveLook.of(config)) }
    // Keyed on config, so a new config registers a fresh observer and the old one is disposed.
    DisposableEffect(config) {
        // Writing the state var is what triggers recomposition with the new look.
        val observer = config.observe { look = LiveLook.of(config) }
        // Without this, the observer would keep firing after the theme leaves composition.
        onDispose { ctx.contentResolver.unregisterContentObserver(observer) }
    }
    VantaTheme(glassSolid = look.solid, aura = look.aura, glassFrost = look.frost) {
        // Provided inside VantaTheme, so content sees the icon shape next to the aura and glass
        // locals.
        CompositionLocalProvider(LocalIconShape provides look.iconShape, content) // ICON is part of the look too
    }
}
