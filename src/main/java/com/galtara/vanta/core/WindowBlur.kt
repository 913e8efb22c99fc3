/*
 * Draws a window backdrop blur into a Compose draw scope, using a platform blur drawable that is
 * created through reflection on the view's root and set up through reflected setters. draw first
 * checks the system's cross-window blur setting, then obtain creates the drawable once and caches
 * it for later calls. The last radius, corner and color sent are remembered, so each reflective
 * setter runs only when its value changes. Any reflective failure sets failed, and both methods
 * then return early for the rest of the object's life.
 */
package com.galtara.vanta.core

import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas

/**
 * Backdrop blur via ViewRootImpl.createBackgroundBlurDrawable(), reached by
 * reflection. Does nothing while cross-window blur is disabled.
 */
class WindowBlur(private val view: View) {

    private var drawable: Drawable? = null
    private var failed = false
    /**
     * Start at -1 and -1f so the first draw always pushes radius and corner; lastColor starts at
     * 0, so a color of 0 is not sent on the first call.
     */
    private var lastRadius = -1
    private var lastCorner = -1f
    private var lastColor = 0

    private fun enabled(): Boolean {
        val wm = view.context.getSystemService(WindowManager::class.java) ?: return false
        return wm.isCrossWindowBlurEnabled
    }

    /** Creates the blur drawable once, through the hidden view-root method. */
    private fun obtain(): Drawable? {
        if (failed) return null
        drawable?.let { return it }
        return try {
            // A null root returns null without setting failed, so a later call tries again.
            val root = View::class.java.getMethod("getViewRootImpl").invoke(view) ?: return null
            val create = root.javaClass.getMethod("createBackgroundBlurDrawable")
            (create.invoke(root) as Drawable).also { drawable = it }
        } catch (_: Throwable) {
            failed = true            // permanent: never try reflection again
            null
        }
    }

    /**
     * Draws the blur into `scope`. Returns true if it drew; false when blur is
     * disabled, no drawable is available, or the reflective calls failed.
     */
    fun draw(scope: DrawScope, radiusPx: Float, cornerPx: Float, color: Int): Boolean {
        if (!enabled()) return false
        val d = obtain() ?: return false
        // The radius is truncated: 12.9f becomes 12.
        val r = radiusPx.toInt()
        return try {
            if (r != lastRadius) { d.javaClass.getMethod("setBlurRadius", Int::class.javaPrimitiveType).invoke(d, r); lastRadius = r }
            if (cornerPx != lastCorner) { d.javaClass.getMethod("setCornerRadius", Float::class.javaPrimitiveType).invoke(d, cornerPx); lastCorner = cornerPx }
            if (color != lastColor) { d.javaClass.getMethod("setColor", Int::class.javaPrimitiveType).invoke(d, color); lastColor = color }
            // Bounds cover the whole scope, truncated to whole pixels.
            d.setBounds(0, 0, scope.size.width.toInt(), scope.size.height.toInt())
            d.draw(scope.drawContext.canvas.nativeCanvas)
            true
        } catch (_: Throwable) { failed = true; false }
    }
}
