/*
 * Feeds fake game-rotation-vector readings through Robolectric's sensor manager and checks two
 * things: that VantaTheme's LocalLight follows the tilt, and that vantaDepth narrows its content
 * as it turns. The sensor is added to the shadow before the rule starts the activity, so the theme
 * can find it and register its one listener. The test then alternates rolls, idle waits and reads
 * of the light state and the inner box's bounds.
 */
package com.galtara.vanta.core

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(AndroidJUnit4::class)
class TiltLightTest {
    private val sensors = shadowOf(Phone.app.getSystemService(SensorManager::class.java))
    /**
     * Property initialisers run in order, so the sensor exists and ComponentActivity is allowed
     * before the rule field is created.
     */
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR)
        .also { sensors.addSensor(it); Phone.allowComponentActivity() }

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /** A game-rotation-vector reading rolled [deg] degrees about the device's y axis. */
    private fun roll(deg: Double) {
        // A rotation of deg about y is the unit quaternion (0, sin(deg/2), 0, cos(deg/2)), and the
        // sensor values take its x, y and z parts followed by the scalar part. For 15 degrees,
        // half is about 0.131 rad, giving y ≈ 0.1305 and w ≈ 0.9914.
        val half = Math.toRadians(deg) / 2
        sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(floatArrayOf(0f, sin(half).toFloat(), 0f, cos(half).toFloat())).build(),
        )
    }

    @Test fun lightFollowsTheTiltWhileResumedAndDepthTurnsByIt() {
        lateinit var light: State<Offset>
        lateinit var inner: LayoutCoordinates
        rule.setContent {
            VantaTheme {
                light = LocalLight.current
                Box(Modifier.size(200.dp).vantaDepth()) {
                    Box(Modifier.fillMaxSize().onGloballyPositioned { inner = it })
                }
            }
        }
        assertEquals(1, sensors.listeners.size)
        // The test expects a 5 degree roll to leave the light exactly at zero, while 15 degrees
        // below does move it.
        roll(5.0)
        assertEquals(Offset.Zero, light.value)
        rule.waitForIdle()
        // Width of the inner box before any visible tilt; once the depth turns, the width must
        // come out smaller than this.
        val flat = inner.boundsInRoot().width
        roll(15.0)
        // A roll about the y axis moves the light along x only, so y stays near zero.
        assertTrue(light.value.x > 0.1f && abs(light.value.y) < 0.01f)
        rule.waitForIdle()
        assertTrue(inner.boundsInRoot().width < flat)
        // After the same 15 degree reading is held for 300 events, the light x is expected to
        // return near zero. The light therefore tracks changes from a settling reference rather
        // than the held angle.
        repeat(300) { roll(15.0) }
        assertTrue(abs(light.value.x) < 0.02f)
        // Moving back to STARTED pauses the activity, and the sensor listener must be unregistered
        // then.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertTrue(sensors.listeners.isEmpty())
    }
}
