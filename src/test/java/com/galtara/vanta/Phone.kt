package com.galtara.vanta

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.PixelCopy
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.test.core.app.ApplicationProvider
import com.galtara.vanta.core.VantaConfig
import com.galtara.vanta.stubs.ConfigProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** What the tests and the start do to the Robolectric phone. */
object Phone {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Registers the stubs/ settings provider and returns a client of it. */
    fun config(): VantaConfig {
        Robolectric.setupContentProvider(ConfigProvider::class.java, VantaConfig.AUTHORITY)
        return VantaConfig(app)
    }

    /** Installs a launchable app [pkg] labelled [label] (this app's own package is installed already). */
    fun addApp(pkg: String, label: String) {
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; name = label }
        val info = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = appInfo; nonLocalizedLabel = label }
        if (pkg != app.packageName) shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
        val internal = ReflectionHelpers.callConstructor(
            Class.forName("android.content.pm.LauncherActivityInfoInternal"),
            ClassParameter.from(ActivityInfo::class.java, info),
            ClassParameter.from(IncrementalStatesInfo::class.java, IncrementalStatesInfo(false, 1f, 0L)),
            ClassParameter.from(android.os.UserHandle::class.java, Process.myUserHandle()),
        )
        val launcherInfo = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(android.content.Context::class.java, app),
            ClassParameter.from(internal.javaClass, internal),
        )
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherInfo)
    }

    /** Lets tests start a plain ComponentActivity, which the app's manifest does not declare. */
    fun allowComponentActivity() {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    /** The activity's window as PixelCopy renders it (Compose and its GraphicsLayers included, under NATIVE graphics). */
    fun shot(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(activity.window, shot, { }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        return shot
    }

    /** Every text on the screen, in tree order. */
    fun texts(rule: SemanticsNodeInteractionsProvider): List<String> =
        rule.onAllNodes(SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
