/*
 * Lists the current user's launchable apps and looks up labels and icons by package name, turning
 * every icon into a bitmap of one fixed size. launchable drops this app, keeps only the first
 * launcher activity per package, and sorts by lowercase label. It rasterises every icon again on
 * each call. iconFor caches its bitmaps per package and is synchronized, so concurrent callers
 * share one cache. Lookups that throw or find nothing come back as null instead of an exception.
 */
package com.galtara.vanta.guard

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Process
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * Enumerates the user's launchable apps via LauncherApps and resolves app
 * labels. Icons are rasterised at 48dp and cached.
 */
class Apps(private val context: Context) {

    private val launcher = context.getSystemService(LauncherApps::class.java)
    private val pm = context.packageManager
    /**
     * Icon edge in pixels: 48dp times density, truncated; at density 2.75 this is 132.
     */
    private val px: Int = (48 * context.resources.displayMetrics.density).toInt()
    /**
     * Only iconFor fills and reads this cache, under its Synchronized lock.
     */
    private val cache = HashMap<String, ImageBitmap>()

    /** Sorted list of apps that have a launcher entry (excluding this app). */
    fun launchable(): List<AppEntry> =
        launcher.getActivityList(null, Process.myUserHandle())
            .asSequence()
            .filter { it.componentName.packageName != context.packageName }
            .distinctBy { it.componentName.packageName }
            .map { info ->
                AppEntry(
                    pkg = info.componentName.packageName,
                    label = info.label.toString(),
                    icon = raster(info.getBadgedIcon(0)),
                )
            }
            .sortedBy { it.label.lowercase() }
            .toList()

    /** App label for [pkg], or null if it isn't installed/visible. */
    fun labelFor(pkg: String): String? = runCatching {
        // Any exception, such as an unknown package, becomes null through runCatching.
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    }.getOrNull()

    /**
     * Cached icon for [pkg]: the badged icon of its first launcher activity,
     * else the application icon; null if neither is available.
     */
    @Synchronized
    fun iconFor(pkg: String): ImageBitmap? {
        cache[pkg]?.let { return it }
        val activity = launcher.getActivityList(pkg, Process.myUserHandle()).firstOrNull()
        // Tries the badged launcher icon first, then the application icon. If both fail, the
        // method returns null, and nothing is cached, so a later call tries again.
        val drawable = activity?.getBadgedIcon(0)
            ?: runCatching { pm.getApplicationIcon(pkg) }.getOrNull()
            ?: return null
        return raster(drawable).also { cache[pkg] = it }
    }

    /**
     * Draws any drawable scaled into a new px by px ARGB bitmap, so icons come out the same size
     * whatever their intrinsic bounds.
     */
    private fun raster(d: Drawable): ImageBitmap {
        val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, px, px)
        d.draw(Canvas(bmp))
        return bmp.asImageBitmap()
    }
}
