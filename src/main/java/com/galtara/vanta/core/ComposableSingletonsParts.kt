/*
 * Defines one shared, empty composable Box content lambda that draws nothing.
 */
package com.galtara.vanta.core

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal val emptyBoxContent: @Composable BoxScope.() -> Unit = {}
