/*
 * Stand-in for the app's remote web API, for local runs and tests here only; the real server
 * cannot be reached from this environment.
 *
 * It serves POST /index.php?option=com_acnapi&task=login|forgotPassword|getUrl|appVideos with
 * multipart/form-data bodies and JSON answers, the same shapes the app's response entities read.
 * Every answer is worked out from the data file api-data.json (users, token, videos): the class
 * path resource /apiserver/api-data.json, or a file whose path is given explicitly.
 *
 *   main(args): args[0] = port (default 8080, 0 = any free port), args[1] = optional data file.
 *   ApiServer.start(port = 0, dataPath = null) / server.port / server.baseUrl / server.stop()
 */
package apiserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer
import java.io.File
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// ---------------------------------------------------------------- data file model

class ApiData(
    val token: String? = null,
    val portal: Portal? = null,
    val users: List<ApiUser>? = null,
    val videos: List<Video>? = null
)

class Portal(
    @SerializedName("FAQ") val faq: String? = null,
    @SerializedName("rootURL") val rootURL: String? = null
)

class ApiUser(
    val id: String? = null,
    val username: String? = null,
    val email: String? = null,
    val password: String? = null,
    val facebookId: String? = null,
    val googleId: String? = null,
    val needsActivation: Boolean? = null,
    val selfcare: Selfcare? = null,
    val subscriptions: List<Subscription>? = null
)

/** Written to the wire as-is, so the field names are the JSON names the app reads. */
class Selfcare(
    val history: String? = null,
    val usage: String? = null,
    @SerializedName("Activation") val activation: String? = null,
    val service: String? = null,
    val personalinfo: String? = null,
    val invoice: String? = null
)

class Subscription(
    val status: String? = null,
    val number: String? = null,
    val usage: String? = null,
    val history: String? = null,
    val service: String? = null
)

class Video(val title: String? = null, val url: String? = null)

// ---------------------------------------------------------------- server

class ApiServer private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    val data: ApiData
) : AutoCloseable {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Log one line per request to stderr (main turns it on). */
    @Volatile var verbose: Boolean = false

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    override fun close() = stop()

    private class Reply(val httpCode: Int, val body: Any)

    private fun handle(ex: HttpExchange) {
        var task: String? = null
        val reply = try {
            val query = parseQuery(ex.requestURI.rawQuery)
            task = query["task"]
            route(ex, query)
        } catch (e: Exception) {
            Reply(500, msg("500", "Internal error: ${e.javaClass.simpleName}: ${e.message}"))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        if (reply.httpCode == 405) ex.responseHeaders.set("Allow", "POST")
        ex.sendResponseHeaders(reply.httpCode, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        if (verbose) {
            System.err.println("${ex.requestMethod} ${ex.requestURI.path} task=$task -> ${reply.httpCode} ${String(bytes, Charsets.UTF_8)}")
        }
    }

    private fun route(ex: HttpExchange, query: Map<String, String>): Reply {
        if (ex.requestURI.path != "/index.php") return Reply(404, msg("404", "Not found"))
        if (!ex.requestMethod.equals("POST", ignoreCase = true)) {
            return Reply(405, msg("405", "Method not allowed; use POST"))
        }
        if (query["option"] != "com_acnapi") return Reply(404, msg("404", "Unknown option"))
        val task = query["task"]
        if (task !in TASKS) return Reply(404, msg("404", "Unknown task"))

        val form = readForm(ex) ?: return Reply(400, msg("400", "Expected a multipart/form-data body"))
        val expected = data.token
        if (expected.isNullOrEmpty() || form["token"] != expected) {
            return Reply(401, msg("401", "Invalid or missing token"))
        }
        return Reply(200, when (task) {
            "login" -> login(form)
            "forgotPassword" -> forgotPassword(form)
            "getUrl" -> getUrl(form)
            else -> appVideos()
        })
    }

    // ------------------------------------------------------------ tasks

    private fun login(form: Map<String, String>): Any {
        val users = data.users.orEmpty()
        val user: ApiUser?
        when (form["login_type"]?.trim().orEmpty().ifEmpty { "0" }) {
            "0" -> {
                val email = form["username"]?.trim().orEmpty()
                user = users.firstOrNull { sameEmail(it.email, email) }
                    ?: return loginStatus(404, "User not found")
                if (user.password == null || user.password != form["pass"]) {
                    return loginStatus(401, "Wrong e-mail or password")
                }
            }
            "1", "2" -> {
                val social = form["social_user_id"]?.trim().orEmpty()
                val facebook = form["login_type"]?.trim() == "1"
                user = users.firstOrNull {
                    val id = if (facebook) it.facebookId else it.googleId
                    social.isNotEmpty() && id == social
                } ?: return loginStatus(404, "User not found")
            }
            else -> return loginStatus(400, "Unsupported login type")
        }
        if (user.subscriptions.isNullOrEmpty() && user.needsActivation != true) {
            return loginStatus(301, "No active subscription for this account")
        }
        return linkedMapOf(
            "statusCode" to 200,
            "message" to "success",
            "responseJSON" to linkedMapOf("id" to user.id, "username" to user.username, "email" to user.email)
        )
    }

    private fun forgotPassword(form: Map<String, String>): Any {
        val email = form["username"]?.trim().orEmpty()
        val user = data.users.orEmpty().firstOrNull { sameEmail(it.email, email) }
            ?: return msg("404", "No account found for this e-mail")
        return msg("200", "A password reset e-mail has been sent to ${user.email}")
    }

    private fun getUrl(form: Map<String, String>): Any {
        val userId = form["userID"]?.trim().orEmpty()
        val user = data.users.orEmpty().firstOrNull { userId.isNotEmpty() && it.id == userId }
            ?: return msg("404", "User not found")
        val other = linkedMapOf(
            "FAQ" to data.portal?.faq,
            "rootURL" to data.portal?.rootURL,
            "need_activation" to (user.needsActivation == true)
        )
        return linkedMapOf(
            "statusCode" to "200",
            "message" to "success",
            "responseJSON" to linkedMapOf(
                "other" to other,
                "selfcare" to (user.selfcare ?: Selfcare()),
                "subscription" to user.subscriptions.orEmpty()
            )
        )
    }

    private fun appVideos(): Any {
        val videos = data.videos.orEmpty()
        return linkedMapOf(
            "statusCode" to "200",
            "message" to "success",
            "responseJSON" to linkedMapOf(
                "title" to videos.map { it.title.orEmpty() },
                "url" to videos.map { it.url.orEmpty() }
            )
        )
    }

    companion object {
        const val RESOURCE = "/apiserver/api-data.json"
        private val TASKS = setOf("login", "forgotPassword", "getUrl", "appVideos")
        private val NAME = Regex("""(?i)(?:^|;)\s*name\s*=\s*(?:"([^"]*)"|([^;\s]+))""")
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** Reads the data file from [path], or from the class path resource [RESOURCE] if null. */
        @JvmStatic
        fun loadData(path: String? = null): ApiData {
            val reader = if (path != null) {
                File(path).reader(Charsets.UTF_8)
            } else {
                val stream = ApiServer::class.java.getResourceAsStream(RESOURCE)
                    ?: error("Data file $RESOURCE not found on the class path")
                InputStreamReader(stream, Charsets.UTF_8)
            }
            return reader.use { gson.fromJson(it, ApiData::class.java) }
                ?: error("Data file is empty")
        }

        /** Starts on 127.0.0.1:[port] (0 = any free port) and returns at once; call stop() when done. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dataPath: String? = null): ApiServer = start(port, loadData(dataPath))

        @JvmStatic
        fun start(port: Int, data: ApiData): ApiServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newFixedThreadPool(4) { r ->
                Thread(r, "api-stand-in").apply { isDaemon = true }
            }
            val api = ApiServer(http, executor, data)
            http.createContext("/") { ex -> try { api.handle(ex) } finally { ex.close() } }
            http.executor = executor
            http.start()
            return api
        }

        private fun msg(status: String, message: String) =
            linkedMapOf("statusCode" to status, "message" to message)

        private fun loginStatus(status: Int, message: String) =
            linkedMapOf("statusCode" to status, "message" to message)

        private fun sameEmail(a: String?, b: String) =
            a != null && b.isNotEmpty() && a.trim().equals(b, ignoreCase = true)

        private fun parseQuery(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            val out = LinkedHashMap<String, String>()
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
                out.putIfAbsent(key, value)
            }
            return out
        }

        /** Form fields of a multipart body (first value wins), or null if it is not valid multipart. */
        private fun readForm(ex: HttpExchange): Map<String, String>? {
            val type = ex.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull() ?: return null
            val boundary = type.parameter("boundary")
            if (!type.type.equals("multipart", ignoreCase = true) || boundary.isNullOrEmpty()) return null
            val body = Buffer().write(ex.requestBody.readBytes())
            val fields = LinkedHashMap<String, String>()
            return try {
                MultipartReader(body, boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val match = part.headers["Content-Disposition"]?.let { NAME.find(it) }
                        val value = part.body.readUtf8()
                        val name = match?.let { it.groupValues[1].ifEmpty { it.groupValues[2] } }
                        if (!name.isNullOrEmpty()) fields.putIfAbsent(name, value)
                    }
                }
                fields
            } catch (e: java.io.IOException) {
                null
            }
        }
    }
}

/** args[0] = port (default 8080, 0 = any free port); args[1] = optional path of the data file. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = ApiServer.start(port, args.getOrNull(1))
    server.verbose = true
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("API stand-in listening on ${server.baseUrl} (POST ${server.baseUrl}index.php?option=com_acnapi&task=...)")
    System.out.flush()
    CountDownLatch(1).await()
}
