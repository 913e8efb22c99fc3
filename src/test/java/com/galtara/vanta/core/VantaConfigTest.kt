/*
 * Checks VantaConfig, the key/value client over the settings content provider that Phone.config
 * registers. The tests cover plain get, put and observe; behaviour with no provider; the typed
 * getters; the id list encoding used for card ids; the look settings; and the Byo config built
 * from the ai settings. Change notices reach observers through the main looper, so the looper is
 * idled before observers are counted.
 */
package com.galtara.vanta.core

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtara.vanta.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VantaConfigTest {
    @Test fun putGetAndObserveThroughTheProvider() {
        val config = Phone.config()
        var changes = 0
        config.observe { changes++ }
        config.put("home.greeting", "hello")
        // Idling the main looper delivers the change notice, so the observer runs exactly once for
        // the one put.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hello", config.get("home.greeting", "x"))
        assertEquals("x", config.get("home.unset", "x"))
        assertEquals(1, changes)
    }

    @Test fun withoutTheProviderGetGivesTheDefaultAndObserveStillAnswers() {
        // Built without Phone.config, so no provider is registered for the authority.
        val config = VantaConfig(Phone.app)
        assertEquals("def", config.get("guard.relock", "def"))
        // observe still returns a non-null value when no provider is registered.
        assertNotNull(config.observe { })
    }

    @Test fun typedHelpersFallBackOnWhatDoesNotParse() {
        val config = Phone.config()
        // "TRUE" parses as true regardless of case. "yes" is not a boolean and "5m" is not an int,
        // so those two reads fall back to their defaults.
        config.put("a", "TRUE"); config.put("b", "yes"); config.put("n", "5"); config.put("m", "5m")
        assertTrue(config.getBool("a", false))
        assertFalse(config.getBool("b", true))
        assertTrue(config.getBool("unset", true))
        assertEquals(5, config.getInt("n", 1))
        assertEquals(1, config.getInt("m", 1))
    }

    @Test fun idListAndIdSpecRoundTrip() {
        val known = VantaConfig.HOME_CARD_IDS
        // An empty spec means every known id in the known order, a blank spec means the given
        // fallback, and "-" means an explicitly empty list.
        assertEquals(known, VantaConfig.idList("", known))
        assertEquals(listOf("zo"), VantaConfig.idList("  ", known, listOf("zo")))
        assertEquals(emptyList<String>(), VantaConfig.idList("-", known))
        // Entries are trimmed, a duplicate keeps its first place and an unknown id is dropped, so
        // "clock, zo,clock,bogus" gives clock, zo.
        assertEquals(listOf("clock", "zo"), VantaConfig.idList("clock, zo,clock,bogus", known))
        assertEquals("-", VantaConfig.idSpec(emptyList()))
        // idSpec and idList round-trip a chosen order, including one that differs from the known
        // order.
        assertEquals(listOf("media", "clock"), VantaConfig.idList(VantaConfig.idSpec(listOf("media", "clock")), known))
    }

    @Test fun lookReadsAuraAndGlass() {
        val config = Phone.config()
        // An unset aura gives void, and so does an unknown id such as "bogus".
        assertEquals(VantaAuras.void, config.aura())
        config.put(VantaConfig.LOOK_AURA, "rose")
        assertEquals(VantaAuras.rose, config.aura())
        config.put(VantaConfig.LOOK_AURA, "bogus")
        assertEquals(VantaAuras.void, config.aura())
        // Unset glass is not solid and has frost 1. "clear" gives frost 0.5 and "deep" gives 1.6,
        // while "solid" sets solid and puts frost back to 1.
        assertEquals(false to 1f, config.glassSolid() to config.glassFrost())
        config.put(VantaConfig.LOOK_GLASS, "clear")
        assertEquals(0.5f, config.glassFrost())
        config.put(VantaConfig.LOOK_GLASS, "deep")
        assertEquals(1.6f, config.glassFrost())
        config.put(VantaConfig.LOOK_GLASS, "solid")
        assertEquals(true to 1f, config.glassSolid() to config.glassFrost())
    }

    @Test fun byoConfigReadsTheAiSettingsOrNullWhenInvalid() {
        val config = Phone.config()
        config.put(VantaConfig.AI_PROVIDER, "zo")
        config.put(VantaConfig.AI_BASE_URL, "https://space.example/api")
        config.put(VantaConfig.AI_API_KEY, "k1")
        config.put(VantaConfig.AI_MODEL, "z")
        assertEquals(Byo.Config(Byo.Provider.ZO, "https://space.example/api", "k1", model = "z"), config.byoConfig())
        config.put(VantaConfig.AI_STT_MODEL, "whisper-1")
        // An stt model on ZO makes the settings invalid, so byoConfig returns null. Switching the
        // provider to openai makes the same settings valid.
        assertNull(config.byoConfig())
        config.put(VantaConfig.AI_PROVIDER, "openai")
        assertEquals("whisper-1", config.byoConfig()!!.sttModel)
    }
}
