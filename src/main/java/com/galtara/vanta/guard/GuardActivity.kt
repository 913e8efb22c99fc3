/*
 * Shows the Guard screen with transparent dark system bars, passing GuardScreen the shared
 * VantaConfig and an onStart callback that launches GuardService.
 */
package com.galtara.vanta.guard

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyphs
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaConfig
import com.galtara.vanta.core.VantaLiveTheme
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaMaskShape

/** The Guard activity: edge-to-edge dark bars, the shared config,
 *  and a one-tap start of the [GuardService] monitor. */
class GuardActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent dark bar styles let the Compose content draw behind both the status and
        // navigation bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent {
            VantaLiveTheme {
                val cfg = VantaConfig(this)
                // onStart goes through GuardService.start, so the service promotes itself to
                // foreground in its own onCreate.
                GuardScreen(cfg, onStart = { GuardService.start(this) })
            }
        }
    }
}

/*
 * Renders the settings screen for an app-lock feature. It shows a header with the locked-app
 * count, an on/off switch, a re-lock mode picker with an optional timeout picker, and a searchable
 * list of launchable apps, each with its own lock switch. GuardScreen reads its starting values
 * from VantaConfig once, holds them in Compose state, and writes every change straight back under
 * "guard." keys. Locked packages are stored as a single comma-joined string. After a change,
 * onStart runs whenever the feature is on and at least one app is locked. Hero, SettingRow and
 * AppRow hold no state and draw only what GuardScreen passes in.
 */

@Composable
fun GuardScreen(config: VantaConfig, onStart: () -> Unit) {
    val context = LocalContext.current
    // The remember call has no keys, so the app list is loaded once and stays the same while the
    // screen is in composition.
    val apps = remember { Apps(context).launchable() }
    var enabled by remember { mutableStateOf(config.getBool("guard.enabled", true)) }
    var relock by remember { mutableStateOf(config.get("guard.relock", "screen_off")) }
    var relockMinutes by remember { mutableStateOf(config.getInt("guard.relock_minutes", 1)) }
    // The stored string is split, trimmed and stripped of blanks. For example, " com.a , ,com.b"
    // becomes {"com.a","com.b"}, and an empty string becomes an empty set.
    var locked by remember {
        mutableStateOf(
            config.get("guard.locked").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        )
    }
    var search by remember { mutableStateOf("") }
    // The filter runs again only when the apps or the query change. A query made only of spaces
    // counts as blank and shows every app. Otherwise the query is trimmed and matched without
    // regard to case.
    val shown = remember(apps, search) {
        if (search.isBlank()) apps else apps.filter { it.label.contains(search.trim(), ignoreCase = true) }
    }
    val bars = WindowInsets.systemBars.asPaddingValues()

    // The state is updated first and then persisted. onStart is called only if the feature is
    // enabled and the new set is non-empty, so unlocking the last app triggers no call.
    fun commitLocked(set: Set<String>) {
        locked = set
        config.put("guard.locked", set.joinToString(","))
        if (enabled && set.isNotEmpty()) onStart()
    }

    // Switching off saves "false" and calls nothing. Switching on calls onStart only when at least
    // one app is already locked.
    fun setEnabled(on: Boolean) {
        enabled = on
        config.put("guard.enabled", on.toString())
        if (on && locked.isNotEmpty()) onStart()
    }

    Box(modifier = Modifier.fillMaxSize().background(VantaTokens.bg)) {
        // The system bar insets are added to the padding so the first and last items sit clear of
        // the status and navigation bars.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 20.dp,
                end = 20.dp,
                top = bars.calculateTopPadding() + 8.dp,
                bottom = bars.calculateBottomPadding() + 28.dp,
            ),
        ) {
            item { Hero(locked = locked.size) }

            item {
                SettingRow("App Lock", if (enabled) "On" else "Off") {
                    VantaToggle(checked = enabled, onChange = { setEnabled(it) })
                }
            }

            // While the feature is disabled, these items are left out of the list. Their state and
            // saved config values are kept and come back when it is switched on again.
            if (enabled) {
                item(content = ComposableSingletonsGuardActivity.relockCaption)
                item {
                    Segments(
                        selected = relock,
                        options = listOf("screen_off" to "Screen off", "timeout" to "Timeout", "leave" to "On leave"),
                        onSelect = { relock = it; config.put("guard.relock", it) },
                    )
                }
                // The minutes picker only appears for the "timeout" mode. The minutes value is
                // saved as a decimal string and defaults to 1.
                if (relock == "timeout") {
                    item { Caption("Timeout") }
                    item {
                        Segments(
                            selected = relockMinutes,
                            options = listOf(1 to "1 min", 5 to "5 min", 15 to "15 min"),
                            onSelect = { relockMinutes = it; config.put("guard.relock_minutes", it.toString()) },
                        )
                    }
                }

                item(content = ComposableSingletonsGuardActivity.lockedAppsCaption)
                item {
                    SearchField(search) { search = it }
                }
                // Each row is keyed by package name, so a row keeps its identity as filtering
                // moves it to a different index.
                items(shown.size, key = { shown[it].pkg }) { index ->
                    val entry = shown[index]
                    // Membership is checked against the full locked set, not the filtered list. A
                    // toggle made in a filtered view therefore adds to or removes from the whole
                    // set.
                    val isLocked = entry.pkg in locked
                    AppRow(entry = entry, locked = isLocked) { on ->
                        commitLocked(if (on) locked + entry.pkg else locked - entry.pkg)
                    }
                }
            }
        }
    }
}

@Composable
private fun Hero(locked: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 30.dp, bottom = 18.dp)
            .drawBehind {
                // The glow centre sits at 16% of the width and 40% of the height, with a radius of
                // half the width. For a 400px-wide header, that puts the centre at x 64 with a
                // radius of 200.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(VantaTokens.glow.copy(alpha = 0.20f), androidx.compose.ui.graphics.Color.Transparent),
                        center = Offset(size.width * 0.16f, size.height * 0.40f),
                        radius = size.width * 0.50f,
                    ),
                    radius = size.width * 0.50f,
                    center = Offset(size.width * 0.16f, size.height * 0.40f),
                )
            },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Orb(size = 56.dp, active = locked > 0, glyph = Glyphs.LOCK)
            Spacer(Modifier.width(16.dp))
            Column {
                VText(text = "Guard", fontSize = 34.sp, color = VantaTokens.text, fontWeight = FontWeight.Light)
                // For 0 the text reads "No apps locked", for 1 "1 app locked", and for 3 "3 apps
                // locked".
                VText(
                    text = if (locked == 0) "No apps locked" else "$locked app${if (locked == 1) "" else "s"} locked",
                    fontSize = 14.sp,
                    color = VantaTokens.textDim,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}

@Composable
private fun SettingRow(title: String, value: String, control: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .vantaGlass(radius = VantaTokens.radiusChip)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the leftover width, which pushes the control to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            VText(text = title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            VText(text = value, fontSize = 13.sp, color = VantaTokens.textDim, modifier = Modifier.padding(top = 3.dp))
        }
        control()
    }
}

@Composable
private fun AppRow(entry: AppEntry, locked: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .vantaPress(onClick = { onToggle(!locked) })
            .vantaGlass(radius = VantaTokens.radiusChip)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            bitmap = entry.icon,
            contentDescription = null,
            modifier = Modifier.size(40.dp).clip(vantaMaskShape),
        )
        // The label takes the spare width and is limited to one line, so a long app name cannot
        // push the switch out of view.
        VText(text = entry.label, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f), maxLines = 1)
        VantaToggle(checked = locked, onChange = onToggle)
    }
}
