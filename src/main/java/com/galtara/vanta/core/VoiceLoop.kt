/*
 * Runs one push-to-talk exchange. pressStart moves from IDLE or ERROR to LISTENING. release then
 * runs the four injected stages in order on the calling thread and reports each transition through
 * onState, with the heard text, the reply or the error as detail. Calls must pair as pressStart,
 * then release. A later pressStart or cancel bumps gen, and the stale run then returns without
 * touching state.
 */
package com.galtara.vanta.core

/**
 * Hold-to-talk state machine over injected pipeline functions: the caller owns recording,
 * transcription, thinking and speech. A new press or [cancel] bumps a generation counter,
 * so any work that lands after that point is discarded.
 */
class VoiceLoop(private val onState: (State, String?) -> Unit) {

    enum class State { IDLE, LISTENING, TRANSCRIBING, THINKING, SPEAKING, ERROR }

    @Volatile var state: State = State.IDLE
        private set
    @Volatile var lastError: String? = null
        private set

    // release() samples the generation it started under; every stage boundary re-checks it
    // and drops the result unseen if a newer press/cancel bumped it.
    @Volatile private var gen = 0

    private fun go(s: State, detail: String? = null) {
        state = s
        onState(s, detail)
    }

    /** Press started. Returns false when busy — ignore the press. */
    fun pressStart(): Boolean {
        // A press is refused during every stage, LISTENING included, while ERROR accepts a new
        // press.
        if (state != State.IDLE && state != State.ERROR) return false
        lastError = null
        gen++
        go(State.LISTENING)
        return true
    }

    /** Runs record → transcribe → think → speak; a failure moves to ERROR unless the run went stale. */
    fun release(
        record: () -> ByteArray,
        transcribe: (ByteArray) -> String,
        think: (String) -> String,
        speak: (String) -> Unit,
    ) {
        // A release with no accepted press does nothing.
        if (state != State.LISTENING) return
        val g = gen
        try {
            val audio = record()
            // Example: the press left gen at 3, and cancel makes it 4 while record blocks. Then
            // g=3≠4, so the run returns and the IDLE set by cancel stands.
            if (g != gen) return
            go(State.TRANSCRIBING)
            val heard = transcribe(audio)
            if (g != gen) return
            // A blank transcript ends the run at IDLE and skips think and speak.
            if (heard.isBlank()) return go(State.IDLE, "heard nothing")
            go(State.THINKING, heard)
            val reply = think(heard)
            if (g != gen) return
            go(State.SPEAKING, reply)
            speak(reply)
            // Stops a finished playback from overwriting LISTENING after a newer press.
            if (g != gen) return
            go(State.IDLE)
        } catch (e: Exception) {
            if (g == gen) {
                // Falls back to the exception class name when there is no message.
                lastError = e.message ?: e::class.java.simpleName
                go(State.ERROR, lastError)
            }
        }
    }

    /** Abort any in-flight ask — its results are ignored when they return. */
    fun cancel() {
        // Always reports IDLE, even when the loop was already idle.
        gen++
        go(State.IDLE, "cancelled")
    }
}
