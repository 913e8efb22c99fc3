/*
 * Exercises Byo.Client against a local ModelServer stub that accepts only the key "k1": chat,
 * transcription and speech for the OPENAI provider, chat for ZO, HTTP failures, and config
 * validation. Each case builds its client from the shared openai Config through copy, so only one
 * field changes per check. The server is closed after every test.
 */
package com.galtara.vanta.core

import com.galtara.vanta.core.Byo.Config
import com.galtara.vanta.core.Byo.Message
import com.galtara.vanta.core.Byo.Provider
import com.galtara.vanta.stubs.ModelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ByoTest {
    private val server = ModelServer(key = "k1")
    private val openai = Config(Provider.OPENAI, server.baseUrl, "k1", model = "m1")
    /**
     * The last user turn here is "Bye", and every chat expectation below echoes it; the ZO
     * expectation also carries the system text.
     */
    private val talk = listOf(Message("system", "Be brief"), Message("user", "Hi"), Message("assistant", "Hello"), Message("user", "Bye"))

    @After fun stop() = server.close()

    @Test fun openaiClientChatsTranscribesAndSpeaks() {
        assertEquals("m1: you said Bye", Byo.Client(openai).chat(talk))
        // With a null model the reply carries no model prefix, so the expected text drops "m1: ".
        assertEquals("you said Bye", Byo.Client(openai.copy(model = null)).chat(talk))
        val client = Byo.Client(openai.copy(sttModel = "whisper-1"))
        // The non-ASCII text is expected back unchanged, which checks that the uploaded bytes and
        // the decoded reply keep their encoding.
        assertEquals("héllo there", client.transcribe("héllo there".toByteArray(), "ptt.wav"))
        // With no voice set, speech is expected under voice alloy; the next line shows that a set
        // ttsVoice replaces it.
        assertEquals("alloy:Hi", String(client.speak("Hi")!!))
        assertEquals("nova:Hi", String(Byo.Client(openai.copy(ttsVoice = "nova")).speak("Hi")!!))
    }

    @Test fun zoClientChatsFromTheInputAndHasNoSpeech() {
        val zo = Byo.Client(Config(Provider.ZO, server.baseUrl, "k1", model = "z"))
        // For ZO the expected reply joins the system text and the last user text with a blank line
        // ("Be brief\n\nBye"), and speak returns null because ZO has no speech.
        assertEquals("z: you said Be brief\n\nBye", zo.chat(talk))
        assertNull(zo.speak("Hi"))
    }

    @Test fun aWrongKeyFailsEveryCallWithItsStatus() {
        val client = Byo.Client(openai.copy(apiKey = "wrong"))
        // Wrapping the three calls as lambdas lets one loop check that each of them throws
        // ByoException whose message names HTTP 401.
        for (call in listOf({ client.chat(talk) }, { client.transcribe(ByteArray(1), "a.wav") }, { client.speak("Hi") })) {
            val e = assertThrows(Byo.ByoException::class.java) { call() }
            assertTrue(e.message, "HTTP 401" in e.message!!)
        }
        // On ZO a key already written with a "Bearer " prefix is also expected to fail with 401.
        val zo = Byo.Client(Config(Provider.ZO, server.baseUrl, "Bearer k1"))
        assertTrue("HTTP 401" in assertThrows(Byo.ByoException::class.java) { zo.chat(talk) }.message!!)
    }

    @Test fun aBadConfigFailsAtConstructionWithEveryReason() {
        // This config breaks four rules at once. The test expects validate to list every one of
        // them, and the constructor to throw with all of them joined by "; ".
        val bad = Config(Provider.ZO, "ftp://host/", "", sttModel = "s", ttsModel = "t")
        assertEquals(4, Byo.validate(bad).size)
        val e = assertThrows(Byo.ByoException::class.java) { Byo.Client(bad) }
        assertEquals("invalid config: " + Byo.validate(bad).joinToString("; "), e.message)
        // A config that is otherwise good but ends its baseUrl with a slash yields exactly that
        // one reason.
        assertEquals(listOf("baseUrl must not end with a slash"), Byo.validate(openai.copy(baseUrl = "https://h/")))
    }
}
