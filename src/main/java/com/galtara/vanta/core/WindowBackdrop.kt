package com.galtara.vanta.core

/** Stateless [Backdrop] singleton. */
object WindowBackdrop : Backdrop
