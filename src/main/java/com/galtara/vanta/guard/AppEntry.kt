package com.galtara.vanta.guard

import androidx.compose.ui.graphics.ImageBitmap

/** One launchable app: package name, label and rasterised icon. */
data class AppEntry(val pkg: String, val label: String, val icon: ImageBitmap)
