// Stand-in for the comic server (the real one can't be had here): a small loopback HTTP
// server that serves the series listed in series.json beside this file.
package com.renbera.nyeh.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class ComicServer {
    class Chapter(val id: String, val number: String)
    class Series(val id: String, val name: String, val title: String, val summary: String,
                 val created: String, val color: String, val chapters: List<Chapter>)

    private val gson = Gson()
    private val data: List<Series> = ComicServer::class.java.getResourceAsStream("series.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, Array<Series>::class.java).toList() }
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://localhost:${server!!.address.port}"

    fun start(port: Int = 0): ComicServer {
        System.setProperty("java.awt.headless", "true")
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newFixedThreadPool(8)
        s.executor = pool
        s.createContext("/") { ex -> ex.use { runCatching { handle(it) }.onFailure { _ -> send(it, 500, "text/plain", "error".toByteArray()) } } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow(); server = null; pool = null
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    private fun json(ex: HttpExchange, v: Any) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(v).toByteArray(Charsets.UTF_8))

    private fun fail(ex: HttpExchange, code: Int) =
        send(ex, code, "application/json; charset=utf-8", gson.toJson(mapOf("error" to code)).toByteArray())

    private fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "GET") return fail(ex, 405)
        val parts = ex.requestURI.path.trim('/').split('/')
        if (parts.size < 3 || parts[0] != "api" || parts[1] != "v1" || parts[2] != "series") return fail(ex, 404)
        val q = (ex.requestURI.query ?: "").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        if (parts.size == 3) {
            val size = q["size"]?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return fail(ex, 400) }
            val list = if (q["sort"] == "new") data.sortedByDescending { LocalDate.parse(it.created) } else data
            return json(ex, list.take(size ?: list.size).map { mapOf("id" to it.id, "name" to it.name) })
        }
        val s = data.find { it.id == parts[3] } ?: return fail(ex, 404)
        when (parts.getOrNull(4)?.takeIf { parts.size == 5 }) {
            null -> if (parts.size == 4) json(ex, mapOf("id" to s.id, "name" to s.name, "title" to s.title,
                "summary" to s.summary, "chapterCount" to s.chapters.size)) else fail(ex, 404)
            "chapters" -> json(ex, s.chapters.map { mapOf("id" to it.id, "number" to it.number) })
            "thumbnail" -> {
                val img = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
                val rgb = s.color.removePrefix("#").toInt(16)
                for (y in 0 until 80) for (x in 0 until 60) img.setRGB(x, y, rgb)
                val out = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }
                send(ex, 200, "image/png", out.toByteArray())
            }
            else -> fail(ex, 404)
        }
    }
}
