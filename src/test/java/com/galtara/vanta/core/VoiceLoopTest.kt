/*
 * Drives VoiceLoop through push-to-talk runs whose stages are lambdas over a Byo client on the
 * ModelServer stub. Every state the loop reports is recorded with its detail, so each test
 * compares the whole sequence. talk presses, then releases with record, transcribe, think and
 * speak stages, and speak keeps the spoken bytes as text.
 */
package com.galtara.vanta.core

import com.galtara.vanta.core.VoiceLoop.State
import com.galtara.vanta.stubs.ModelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VoiceLoopTest {
    private val server = ModelServer(key = "k1")
    private val client = Byo.Client(Byo.Config(Byo.Provider.OPENAI, server.baseUrl, "k1"))
    private val states = mutableListOf<Pair<State, String?>>()
    private val loop = VoiceLoop { s, detail -> states += s to detail }
    private var spoken = ""

    @After fun stop() = server.close()

    private fun talk(
        audio: String,
        client: Byo.Client = this.client,
        think: (String) -> String = { client.chat(listOf(Byo.Message("user", it))) },
    ) {
        // pressStart must be accepted here, because every talk begins with the loop idle.
        assertTrue(loop.pressStart())
        loop.release(
            record = { audio.toByteArray() },
            transcribe = { client.transcribe(it, "ptt.wav") },
            think = think,
            speak = { spoken = String(client.speak(it)!!) },
        )
    }

    @Test fun pushToTalkRunsRecordTranscribeThinkSpeak() {
        talk("what time is it")
        assertEquals(
            listOf(
                State.LISTENING to null, State.TRANSCRIBING to null, State.THINKING to "what time is it",
                State.SPEAKING to "you said what time is it", State.IDLE to null,
            ),
            states,
        )
        // No voice is configured, so the stub's speech carries the default voice alloy.
        assertEquals("alloy:you said what time is it", spoken)
    }

    @Test fun busyPressIsRefusedAndBlankOrCancelledRunsStop() {
        // The think stage itself presses while the loop is busy and then cancels. The loop must
        // refuse that press, end IDLE with "cancelled" and never reach SPEAKING, even though think
        // returned text.
        talk("hello", think = { assertFalse(loop.pressStart()); loop.cancel(); "dropped" })
        assertEquals(State.IDLE to "cancelled", states.last())
        assertTrue(states.none { it.first == State.SPEAKING })
        states.clear()
        // Whitespace-only audio transcribes to blank text, so the run stops right after
        // TRANSCRIBING with "heard nothing".
        talk("   ")
        assertEquals(listOf(State.LISTENING to null, State.TRANSCRIBING to null, State.IDLE to "heard nothing"), states)
    }

    @Test fun aFailingStageEndsInError() {
        // A wrong key makes transcription, the first network stage, fail with HTTP 401. The error
        // is reported, kept in lastError, and the loop still accepts a new press afterwards.
        talk("hello", client = Byo.Client(Byo.Config(Byo.Provider.OPENAI, server.baseUrl, "wrong")))
        assertEquals(State.ERROR to "stt failed: HTTP 401", states.last())
        assertEquals("stt failed: HTTP 401", loop.lastError)
        assertTrue(loop.pressStart())
    }
}
