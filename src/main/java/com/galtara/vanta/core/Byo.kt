/*
 * Builds and parses HTTP exchanges for chat, speech-to-text and text-to-speech against a
 * caller-supplied endpoint in one of two wire shapes. The build functions turn a Config into a
 * Request value holding the URL, headers, body bytes and content type, without any I/O. send then
 * performs the POST and returns the status and raw bytes, and the parse steps turn the reply into
 * text. Client validates its Config once at construction, then each call runs build, send and
 * parse in that order. The immutable Config is the only state shared between calls.
 */
package com.galtara.vanta.core

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * VANTA — bring-your-own-model. Every builder and parser here is
 * deterministic with zero I/O; only [send] (and the [Client] methods that
 * use it) touches the network.
 *
 * Two wire shapes:
 *
 *  - OPENAI: an OpenAI-compatible endpoint. chat = /chat/completions,
 *    stt = /audio/transcriptions (multipart), tts = /audio/speech.
 *  - ZO: chat = /zo/ask ({input, model_name} → {output}); no stt/tts here.
 */
object Byo {

    /**
     * Provider selects the URL path, the form of the auth header and the body shape in every
     * builder.
     */
    enum class Provider { OPENAI, ZO }

    /**
     * baseUrl is joined directly with paths such as "/chat/completions", so validate rejects a
     * trailing slash that would produce "//".
     */
    data class Config(
        val provider: Provider,
        val baseUrl: String,          // "https://api.openai.com/v1" or "https://<space>.zo.space/api"
        val apiKey: String,
        val model: String? = null,
        val sttModel: String? = null, // null → no model field in the upload
        val ttsModel: String? = null, // null → "tts-1"
        val ttsVoice: String? = null, // null → "alloy"
    )

    data class Message(val role: String, val content: String) // role: system|user|assistant

    data class Request(val url: String, val headers: Map<String, String>,
                       val body: ByteArray, val contentType: String?)

    // -- validation ---------------------------------------------------------

    fun validate(c: Config): List<String> {
        /**
         * Collects every problem instead of stopping at the first one, and an empty list means the
         * config is valid.
         */
        val errs = mutableListOf<String>()
        if (!Regex("^https?://").containsMatchIn(c.baseUrl)) errs += "baseUrl must be an http(s) URL"
        if (c.baseUrl.endsWith("/")) errs += "baseUrl must not end with a slash"
        if (c.apiKey.isEmpty()) errs += "apiKey is required — BYO means you bring it"
        /**
         * This mirrors the builders, since buildTranscribe throws for ZO and buildSpeak returns
         * null for it.
         */
        if (c.provider == Provider.ZO && (c.sttModel != null || c.ttsModel != null)) {
            errs += "zo provider has no stt/tts endpoints; leave both unconfigured"
        }
        return errs
    }

    // -- LLM ----------------------------------------------------------------

    /** URL only, without composing a body. */
    fun chatUrl(c: Config): String =
        if (c.provider == Provider.ZO) "${c.baseUrl}/zo/ask" else "${c.baseUrl}/chat/completions"

    /**
     * ZO sends the raw key, while OPENAI adds a prefix, so key "k1" becomes "Bearer k1".
     */
    fun authHeader(c: Config): String =
        if (c.provider == Provider.ZO) c.apiKey else "Bearer ${c.apiKey}"

    fun buildChat(c: Config, messages: List<Message>): Request {
        // linkedMapOf keeps insertion order, so send applies the headers in this order.
        val headers = linkedMapOf(
            "authorization" to authHeader(c),
            "content-type" to "application/json",
            "accept" to "application/json",
        )
        val body = if (c.provider == Provider.ZO) {
            // The Space takes one input string: system messages become a
            // leading instruction block, followed by the last user message.
            val sys = messages.filter { it.role == "system" }.map { it.content }
            // Only the last user message survives, and earlier user and all assistant messages are
            // dropped. For example, system "Be brief" with users "Hi" and "Bye" gives "Be
            // brief\n\nBye". With no user message, the input is "" or the system block followed by
            // "\n\n".
            val last = messages.lastOrNull { it.role == "user" }?.content ?: ""
            val input = if (sys.isEmpty()) last else sys.joinToString("\n") + "\n\n" + last
            JSONObject().put("input", input).also { b -> c.model?.let { b.put("model_name", it) } }
        } else {
            val msgs = JSONArray()
            messages.forEach { m -> msgs.put(JSONObject().put("role", m.role).put("content", m.content)) }
            // model is left out when null. stream=false makes the reply one JSON object, which is
            // what parseChat reads.
            JSONObject().also { b -> c.model?.let { b.put("model", it) } }
                .put("messages", msgs).put("stream", false)
        }
        // The JSON text is encoded as UTF-8 by the default of toByteArray.
        return Request(chatUrl(c), headers, body.toString().toByteArray(), "application/json")
    }

    /** Extract the reply text from a chat response, or throw. */
    fun parseChat(provider: Provider, status: Int, body: String): String {
        // Any status other than 200 fails, including other 2xx codes, and only the first 200
        // characters of the body go into the message.
        if (status != 200) throw ByoException("chat failed: HTTP $status: " + body.take(200))
        // A body that isn't JSON throws JSONException here, not ByoException.
        val json = JSONObject(body)
        return if (provider == Provider.ZO) {
            // The as? String cast makes a missing, null or non-string output throw.
            json.opt("output") as? String ?: throw ByoException("zo response missing string output")
        } else {
            (json.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message")?.opt("content") as? String)
                ?: throw ByoException("openai response missing choices[0].message.content")
        }
    }

    // -- STT (OpenAI wire shape only) ---------------------------------------

    fun buildTranscribe(c: Config, audio: ByteArray, filename: String): Request {
        if (c.provider != Provider.OPENAI) throw ByoException("zo provider has no stt endpoint")
        // The boundary comes from nanoTime, so it changes with each call.
        val boundary = "vanta" + System.nanoTime()
        val body = ByteArrayOutputStream()
        fun str(s: String) = body.write(s.toByteArray())
        // The filename is placed inside the quoted header exactly as given.
        str("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$filename\"\r\n")
        str("Content-Type: application/octet-stream\r\n\r\n")
        body.write(audio)
        str("\r\n")
        // The model part is written only when sttModel is set.
        c.sttModel?.let { str("--$boundary\r\nContent-Disposition: form-data; name=\"model\"\r\n\r\n$it\r\n") }
        // The trailing "--" after the boundary closes the multipart body.
        str("--$boundary--\r\n")
        return Request(
            url = "${c.baseUrl}/audio/transcriptions",
            headers = mapOf("authorization" to authHeader(c)),
            body = body.toByteArray(),
            contentType = "multipart/form-data; boundary=$boundary",
        )
    }

    // -- TTS (OpenAI wire shape only) ---------------------------------------

    /** Null when this provider has no speech endpoint. */
    fun buildSpeak(c: Config, text: String): Request? {
        // Client.speak passes this null straight through to its caller.
        if (c.provider != Provider.OPENAI) return null
        val body = JSONObject()
            .put("model", c.ttsModel ?: "tts-1")
            .put("voice", c.ttsVoice ?: "alloy")
            .put("input", text)
        return Request("${c.baseUrl}/audio/speech",
            mapOf("authorization" to authHeader(c), "content-type" to "application/json"),
            body.toString().toByteArray(), "application/json")
    }

    // -- transport + client -------------------------------------------------

    class ByoException(msg: String) : Exception(msg)

    /**
     * Request headers are applied first, then contentType overrides "content-type". For chat and
     * speech both carry the same value.
     */
    fun send(r: Request): Pair<Int, ByteArray> {
        val conn = (URL(r.url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 15_000
            readTimeout = 120_000
            r.headers.forEach { (k, v) -> setRequestProperty(k, v) }
            r.contentType?.let { setRequestProperty("content-type", it) }
        }
        try {
            conn.outputStream.use { it.write(r.body) }
            val status = conn.responseCode
            /**
             * For non-2xx responses the error stream is read so the error body can still be returned.
             * A null stream yields an empty array.
             */
            val bytes = (if (status in 200..299) conn.inputStream else conn.errorStream)
                ?.use { it.readBytes() } ?: ByteArray(0)
            return status to bytes
        } finally {
            conn.disconnect()
        }
    }

    class Client(private val c: Config) {
        /**
         * A bad config fails at construction, with all messages joined by "; ".
         */
        init { val errs = validate(c); if (errs.isNotEmpty()) throw ByoException("invalid config: ${errs.joinToString("; ")}") }

        fun chat(messages: List<Message>): String {
            val (s, b) = send(buildChat(c, messages))
            // The reply bytes are decoded as UTF-8 before parsing.
            return parseChat(c.provider, s, String(b))
        }
        fun transcribe(audio: ByteArray, filename: String): String {
            val (s, b) = send(buildTranscribe(c, audio, filename))
            // Only status 200 is parsed. A 200 with a non-JSON body throws JSONException.
            val text = if (s == 200) JSONObject(String(b)).opt("text") else null
            return text as? String ?: throw ByoException("stt failed: HTTP $s")
        }
        /** Null when there is no speech endpoint. */
        fun speak(text: String): ByteArray? {
            val req = buildSpeak(c, text) ?: return null
            val (s, b) = send(req)
            // Any status other than 200 throws, otherwise the raw audio bytes are returned
            // unchanged.
            if (s != 200) throw ByoException("tts failed: HTTP $s")
            return b
        }
        /**
         * This is true exactly when buildTranscribe would not throw.
         */
        val hasCloudStt get() = c.provider == Provider.OPENAI
    }
}
