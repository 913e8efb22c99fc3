/*
 * Turns game-rotation-vector readings into a smoothed two-axis offset that the depth modifier
 * reads. rememberTiltLight owns both the sensor listener and the State it writes. The listener is
 * registered on resume and removed on pause or disposal. vantaDepth reads LocalLight, not the
 * remembered state directly, so tilt only reaches it once that state is provided under LocalLight;
 * otherwise the Zero default leaves the layer flat.
 */
package com.galtara.vanta.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * A single app-wide "directional light" driven by the phone's tilt, shared down
 * the element tree via composition local. Each value is roughly `-1..1` (x: left
 * ↔ right lilt, y: up ↔ down lilt), low-pass filtered so motion stays silky
 * rather than jittery. Defaults to [Offset.Zero] where there's no sensor
 * (previews, devices without a gyro) so every depth reads calm.
 */
internal val LocalLight: ProvidableCompositionLocal<State<Offset>> =
    staticCompositionLocalOf { mutableStateOf(Offset.Zero) }

/**
 * Installs the shared tilt-light at the top of the UI. Listens to the game
 * rotation vector (magnetometer-free, framework-fused) and resumes/pauses with the
 * lifecycle so the sensor isn't hot in the background.
 */
@Composable
fun rememberTiltLight(): State<Offset> {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current
    val light = remember { mutableStateOf(Offset.Zero) }
    // Keyed on context and lifecycle owner, so changing either tears down and rebuilds the
    // observer and listener, while the remembered light keeps its last value.
    DisposableEffect(context, lifecycle) {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val sensor = sm?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
        // Baseline posture; null means the next reading becomes the new center.
        var rest: FloatArray? = null
        // Scratch buffers reused on every event instead of allocating per reading.
        val rotation = FloatArray(9)
        val angles = FloatArray(3)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(rotation, event.values)
                SensorManager.getOrientation(rotation, angles) // [azimuth, pitch, roll]
                // The first event clones the current angles as rest, so the first output target is
                // zero on both axes.
                val r = rest ?: angles.clone().also { rest = it }
                // Rolling "rest" posture so the light returns to center as you settle.
                r[1] += (angles[1] - r[1]) * 0.02f
                // At 0.02 per event the gap to rest shrinks by a factor of 0.98 each reading, so a
                // held tilt fades back to center gradually.
                r[2] += (angles[2] - r[2]) * 0.02f
                // Saturate across a ~25° swing so a hand-hold reaches the edges.
                val range = Math.toRadians(25.0).toFloat()
                // Azimuth is ignored. Example: a roll 12.5° away from rest gives 0.5, while 40°
                // clamps to 1.
                val lx = ((angles[2] - r[2]) / range).coerceIn(-1f, 1f) // roll → x
                val ly = ((angles[1] - r[1]) / range).coerceIn(-1f, 1f) // pitch → y
                // Each event moves the light 35% of the way toward the target: from 0 toward 1 it
                // reads 0.35, then 0.5775.
                light.value = Offset(
                    light.value.x + (lx - light.value.x) * VantaTokens.LIGHT_FOLLOW,
                    light.value.y + (ly - light.value.y) * VantaTokens.LIGHT_FOLLOW,
                )
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Without a game rotation sensor nothing registers, and light stays at Zero.
                Lifecycle.Event.ON_RESUME -> sensor?.let {
                    sm?.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI)
                }
                Lifecycle.Event.ON_PAUSE -> {
                    sm?.unregisterListener(listener)
                    // Dropping rest makes the posture after resume the new center, so the light
                    // never jumps to a stale baseline.
                    rest = null
                }
                else -> Unit
            }
        }
        // A newly added observer is brought up to the current lifecycle state, so an already
        // resumed owner delivers ON_RESUME right away and starts the sensor.
        lifecycle.lifecycle.addObserver(observer)
        onDispose {
            lifecycle.lifecycle.removeObserver(observer)
            // Covers disposal while still resumed, when no ON_PAUSE arrives to unregister.
            sm?.unregisterListener(listener)
        }
    }
    return light
}

/**
 * Gives the whole subtree a living 3D tilt that responds to the device
 * [rememberTiltLight]. [amount] scales how far it leans.
 */
fun Modifier.vantaDepth(amount: Float = 1f): Modifier = composed {
    val light = LocalLight.current
    graphicsLayer {
        // Reading the state inside the layer block means tilt changes only redo the layer
        // properties, not recomposition.
        val l = light.value
        // At full tilt with amount 1 the lean is 6°; amount 2 doubles it to 12°.
        rotationY = l.x * VantaTokens.TILT_MAX_DEG * amount // lean with the horizontal tilt
        rotationX = -l.y * VantaTokens.TILT_MAX_DEG * amount // and with the vertical
        // A long focal length keeps the turn soft rather than fish-eyed.
        cameraDistance = 14f * density
    }
}
