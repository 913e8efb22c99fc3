/*
 * Collects the look settings from a VantaConfig into one value that screens read together, with
 * "squircle" passed as the fallback for the icon shape key.
 */
package com.galtara.vanta.core

/**
 * The look preferences every screen reads: aura colors, glass solidity and
 * frost, and icon shape.
 */
internal data class LiveLook(
    val aura: Aura,
    /** Whether glass draws solid. */
    val solid: Boolean,
    /** 0 = crystal-clear glass … 1 = heavy frost. */
    val frost: Float,
    /** Icon shape key, "squircle" by default. */
    val iconShape: String,
) {
    companion object {
        fun of(c: VantaConfig) = LiveLook(
            aura = c.aura(),
            solid = c.glassSolid(),
            frost = c.glassFrost(),
            iconShape = c.get("look.icon_shape", "squircle"),
        )
    }
}
