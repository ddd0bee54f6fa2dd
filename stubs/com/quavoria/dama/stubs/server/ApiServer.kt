package com.quavoria.dama.stubs.server

// Stand-in for the app's backend (QuavoriaApi on BuildConfig.BASE_URL and the pre-signed upload
// URLs UploadApi writes to): an HTTP server on localhost that keeps its state in memory. start()
// serves it on a free port and points the app at it through the system property dama.api.baseUrl.

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ApiServer {

    const val BASE_URL_PROPERTY = "dama.api.baseUrl"

    /** The data file of scenes, styles, prices and models; dama.api.data may name another one. */
    private const val DATA_FILE = "stubs/com/quavoria/dama/stubs/server/api-data.json"

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    /**
     * Starts the server once and returns its base URL. A restart in the same JVM takes the port
     * of the last one again, so a BuildConfig.BASE_URL read earlier still points at it.
     */
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val lastPort = System.getProperty(BASE_URL_PROPERTY)?.let { URI(it) }
            ?.takeIf { it.host == "127.0.0.1" }?.port ?: 0
        val http = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", lastPort), 0)
        } catch (e: BindException) {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        }
        baseUrl = "http://127.0.0.1:${http.address.port}"
        val data = JsonParser.parseString(File(System.getProperty("dama.api.data", DATA_FILE)).readText()).asJsonObject
        val routes = ApiRoutes(baseUrl, data)
        executor = Executors.newCachedThreadPool { Thread(it, "api-server").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { serve(routes, it) }
        http.start()
        server = http
        System.setProperty(BASE_URL_PROPERTY, baseUrl)
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun serve(routes: ApiRoutes, exchange: HttpExchange) {
        exchange.use {
            val uri = exchange.requestURI
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val call = Call(exchange.requestMethod, uri.path, query, exchange.requestHeaders.getFirst("Authorization"),
                exchange.requestHeaders.getFirst("Accept-Language"), exchange.requestBody.readBytes())
            val reply = try {
                routes.handle(call)
            } catch (e: ApiError) {
                Reply(e.status, json(mapOf("error" to e.message)))
            } catch (e: Exception) {
                Reply(500, json(mapOf("error" to e.toString())))
            }
            reply.userId?.let { exchange.responseHeaders.add("User-ID", it) }
            exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        }
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    internal fun json(value: Any?): ByteArray = gson.toJson(value).toByteArray()
}

/** One request as the routes read it. */
internal class Call(
    val method: String, val path: String, val query: Map<String, String>,
    val authorization: String?, val language: String?, val bytes: ByteArray
) {
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrNull() ?: JsonObject()
    }

    fun str(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.asString
}

internal class Reply(
    val status: Int, val body: ByteArray,
    val type: String = "application/json; charset=utf-8", var userId: String? = null
)

/** Answered as {"error": message} with the given status, the shape HttpErrorManager reads. */
internal class ApiError(val status: Int, message: String) : Exception(message)
