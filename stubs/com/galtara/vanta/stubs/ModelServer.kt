/*
 * Stand-in for a bring-your-own-model endpoint (an OpenAI-compatible server or a ZO Space), which
 * can't be had here: a small HTTP server on 127.0.0.1 at a free port serving the four paths that
 * Byo calls under [basePath]. It checks the authorization header against [key] (OPENAI paths:
 * "Bearer <key>", ZO: the raw key) and answers 401 otherwise; every answer is made from the
 * request: the chat reply from the last user message (ZO: from the input), the transcript from
 * the uploaded file's bytes read as text, the speech as the bytes of the voice and input text.
 */
package com.galtara.vanta.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

class ModelServer(private val key: String, private val basePath: String = "/v1") : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** What Byo.Config.baseUrl is set to. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$basePath"

    init {
        route("/chat/completions", "Bearer $key") { body, _ ->
            val json = JSONObject(String(body))
            val messages = json.getJSONArray("messages")
            val last = (0 until messages.length()).map { messages.getJSONObject(it) }
                .lastOrNull { it.getString("role") == "user" }?.getString("content").orEmpty()
            val reply = JSONObject().put("role", "assistant").put("content", reply(json.optString("model"), last))
            json("""{"choices":[{"message":$reply}]}""")
        }
        route("/audio/transcriptions", "Bearer $key") { body, type ->
            // The "file" part of the multipart body, between its blank line and the next boundary.
            val text = String(body, Charsets.ISO_8859_1)
            val boundary = "--" + type.substringAfter("boundary=")
            val part = text.split(boundary).first { "name=\"file\"" in it }
            val file = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            json(JSONObject().put("text", String(file.toByteArray(Charsets.ISO_8859_1))).toString())
        }
        route("/audio/speech", "Bearer $key") { body, _ ->
            val json = JSONObject(String(body))
            "${json.getString("voice")}:${json.getString("input")}".toByteArray() to "audio/mpeg"
        }
        route("/zo/ask", key) { body, _ ->
            val json = JSONObject(String(body))
            json(JSONObject().put("output", reply(json.optString("model_name"), json.getString("input"))).toString())
        }
        server.start()
    }

    private fun reply(model: String, said: String) = (if (model.isEmpty()) "" else "$model: ") + "you said $said"

    private fun json(text: String) = text.toByteArray() to "application/json"

    private fun route(path: String, auth: String, answer: (ByteArray, String) -> Pair<ByteArray, String>) {
        server.createContext(basePath + path) { ex: HttpExchange ->
            val body = ex.requestBody.readBytes()
            val (status, out) = if (ex.requestHeaders.getFirst("authorization") != auth) {
                401 to ("unauthorized".toByteArray() to "text/plain")
            } else {
                200 to answer(body, ex.requestHeaders.getFirst("content-type").orEmpty())
            }
            ex.responseHeaders.set("content-type", out.second)
            ex.sendResponseHeaders(status, out.first.size.toLong())
            ex.responseBody.use { it.write(out.first) }
        }
    }

    override fun close() = server.stop(0)
}
