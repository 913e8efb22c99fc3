package com.galtara.vanta.core

/** What the shell paints behind its modules; implemented by LayerBackdrop and WindowBackdrop. */
sealed interface Backdrop
