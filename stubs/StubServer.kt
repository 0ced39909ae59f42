/*
 * Stand-in for the app's REST backend, which cannot be had here: a small HTTP server (the JDK's
 * HttpServer) on this machine, answering the paths that Api and TransferApi call from a state it
 * keeps in memory, seeded from stubs/data/seed.json. A login checks the password and issues a
 * token that the signed-in calls must carry; what is written is read back; refusals are HTTP codes
 * with {"msg": ...} bodies, as BaseRepository parses them.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServerKt
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID

class StubServer(val port: Int = 8089, private val seed: File = File("stubs/data/seed.json")) {

    class Call(val exchange: HttpExchange, val params: List<String>, val body: ByteArray, val user: JsonObject?) {
        val json: JsonObject get() = gson.fromJson(String(body), JsonObject::class.java)
    }

    class Reply(val code: Int, val body: ByteArray, val type: String = "application/json")

    private class Route(val method: String, val path: Regex, val signedIn: Boolean, val handle: (Call) -> Reply)

    val state: JsonObject = gson.fromJson(seed.readText(), JsonObject::class.java)
    private val tokens = mutableMapOf<String, JsonObject>()
    private val files = mutableMapOf<String, ByteArray>()
    private val routes = mutableListOf<Route>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        on("POST", "auth/login") { call ->
            val email = call.json["email"]?.asString
            val user = users().firstOrNull { it["email"].asString == email }
            if (user == null || user["password"].asString != call.json["password"]?.asString) {
                error(401, "E-mail ou senha inválidos")
            } else {
                val token = UUID.randomUUID().toString()
                tokens[token] = user
                json(mapOf("token" to token, "user" to publicUser(user)))
            }
        }
        // Recovery by e-mail: a known address gets the link; by CPF or phone: the matching account.
        on("POST", "auth/recover") { call ->
            val request = call.json
            val email = request["email"]?.asString
            if (email != null) {
                if (users().any { it["email"].asString == email }) json(mapOf("msg" to "Enviamos um link de recuperação para $email."))
                else error(404, "E-mail não cadastrado")
            } else {
                val user = users().firstOrNull { u ->
                    listOf("cpfCnpj" to "doc_number", "msisdn" to "phone").any { (field, key) ->
                        request[field]?.takeIf { !it.isJsonNull }?.asString?.let { it == u[key]?.asString } == true
                    }
                }
                if (user == null) Reply(202, gson.toJson(mapOf("msg" to "Não encontramos uma conta com esses dados.")).toByteArray())
                else json(mapOf("appuser" to publicUser(user), "msg" to "Enviamos os dados de acesso para ${user["email"].asString}."))
            }
        }
        on("GET", "search/{id}") { call -> searchOf("public", call.params[0]) }
        on("GET", "user/search/{id}", signedIn = true) { call -> searchOf(call.user!!["id"].asString, call.params[0]) }
        on("PUT", "search") { call -> saveSearch("public", call.json) }
        on("PUT", "user/search", signedIn = true) { call -> saveSearch(call.user!!["id"].asString, call.json) }
        // A new account is signed in at once; signed in, the request completes the user's profile.
        on("POST", "auth/register") { call ->
            val request = call.json
            val user = call.user ?: run {
                val email = request["email"]?.asString.orEmpty()
                if (users().any { it["email"].asString == email }) return@on error(409, "E-mail já cadastrado")
                JsonObject().apply {
                    addProperty("id", users().maxOf { it["id"].asInt } + 1)
                    addProperty("email", email)
                    addProperty("password", request["password"]?.asString)
                }.also { state.getAsJsonArray("users").add(it) }
            }
            user.addProperty("name", request["name"]?.asString)
            listOf("image", "phone").forEach { key -> request[key]?.takeIf { !it.isJsonNull }?.let { user.add(key, it) } }
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            json(mapOf("token" to token, "user" to publicUser(user)))
        }
        // The profile's edit: the name, and the image and phone when given.
        on("PUT", "user", signedIn = true) { call ->
            listOf("name", "image", "phoneNumber", "country").forEach { key ->
                call.json[key]?.takeIf { !it.isJsonNull }?.let { call.user!!.add(key, it) }
            }
            json(publicUser(call.user!!))
        }
        // The register form uploads its profile image before there is an account.
        on("POST", "upload/{type}") { call ->
            if (call.user == null && call.params[0] != "profile") return@on error(401, "Sessão expirada")
            val (name, bytes) = multipartFile(call) ?: return@on error(400, "Arquivo não enviado")
            val path = "files/${call.params[0]}/${UUID.randomUUID()}-$name"
            files[path] = bytes
            val url = "http://localhost:$port/$path"
            json(mapOf("file" to url, "url" to url))
        }
        on("GET", "files/{type}/{name}") { call ->
            val path = "files/${call.params[0]}/${call.params[1]}"
            (files[path] ?: File(seed.parentFile, path).takeIf { it.isFile }?.readBytes())
                ?.let { Reply(200, it, "application/octet-stream") } ?: error(404, "Arquivo não encontrado")
        }
        on("POST", "lessons/{id}/seen", signedIn = true) { call ->
            userState("seen", call.user!!).add(call.params[0], call.json)
            json(call.json)
        }
        on("POST", "favorites/{id}", signedIn = true) { call -> favorite(call, true) }
        on("DELETE", "favorites/{id}", signedIn = true) { call -> favorite(call, false) }
        // A rating of a lesson: the user's stars, and the lesson's average of all its ratings.
        on("POST", "lessons/{id}/rating", signedIn = true) { call ->
            val ratings = state.getAsJsonObject("ratings").let { all ->
                if (!all.has(call.params[0])) all.add(call.params[0], JsonObject())
                all.getAsJsonObject(call.params[0])
            }
            ratings.addProperty(call.user!!["id"].asString, call.json["ratingValue"].asInt)
            json(mapOf("id" to call.user!!["id"].asInt * 1000 + call.params[0].toInt(), "rating" to call.json["ratingValue"].asInt))
        }
        on("GET", "community/tags") { json(state["community_tags"]) }
        // The feed: newest first, in pages of 15 from offset, under a tag (all without one).
        on("GET", "posts", signedIn = true) { call ->
            val offset = query(call, "offset")?.toIntOrNull() ?: 0
            val tag = query(call, "tag_id")
            json(com.google.gson.JsonArray().apply {
                state.getAsJsonArray("posts").map { it.asJsonObject }.filter { tag == null || it["tag_id"]?.asString == tag }
                    .drop(offset).take(15).forEach { add(post(it["id"].asString, call.user!!)) }
            })
        }
        on("GET", "stories", signedIn = true) { json(state["stories"]) }
        // A new story joins its author's group (made with the first one).
        on("POST", "stories", signedIn = true) { call ->
            val user = call.user!!
            val groups = state.getAsJsonArray("stories")
            val group = groups.map { it.asJsonObject }.firstOrNull { it["id"].asInt == user["id"].asInt } ?: JsonObject().apply {
                addProperty("id", user["id"].asInt)
                addProperty("name", user["name"].asString)
                add("image", user["image"])
                add("stories", com.google.gson.JsonArray())
                groups.add(this)
            }
            val stories = group.getAsJsonArray("stories")
            val story = call.json.deepCopy().apply {
                addProperty("id", groups.flatMap { it.asJsonObject.getAsJsonArray("stories") }.maxOfOrNull { it.asJsonObject["id"].asInt }?.plus(1) ?: 1)
            }
            stories.add(story)
            json(story)
        }
        // Only its author or an admin removes a post.
        on("DELETE", "posts/{id}", signedIn = true) { call ->
            val posts = state.getAsJsonArray("posts")
            val post = posts.map { it.asJsonObject }.firstOrNull { it["id"].asString == call.params[0] } ?: return@on error(404, "Post não encontrado")
            if (post["appuser_id"]?.asInt != call.user!!["id"].asInt && call.user["is_admin"]?.asBoolean != true) return@on error(403, "Só o autor remove a publicação")
            posts.remove(post)
            json(mapOf<String, Any>())
        }
        // A user's vote in a poll counts once.
        on("POST", "posts/{id}/vote/{option}", signedIn = true) { call ->
            val options = post(call.params[0], call.user!!)?.getAsJsonArray("poll_options") ?: return@on error(404, "Enquete não encontrada")
            if (options.none { it.asJsonObject["id"].asString == call.params[1] }) return@on error(404, "Opção não encontrada")
            postActivity(call, "votes") { votes -> if (!votes.has(call.user["id"].asString)) votes.addProperty(call.user["id"].asString, call.params[1].toInt()) }
        }
        // A created post heads the feed.
        on("POST", "posts", signedIn = true) { call ->
            val posts = state.getAsJsonArray("posts")
            val post = call.json.deepCopy().apply {
                addProperty("id", (posts.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1)
                add("appuser", if (call.json["anonymous"]?.asBoolean == true) null else publicUser(call.user!!))
                addProperty("appuser_id", call.user!!["id"].asInt)
                addProperty("desc", call.json["text"]?.asString)
                addProperty("image", call.json["file"]?.takeIf { !it.isJsonNull }?.asString)
                addProperty("ago", "agora")
                add("action", gson.toJsonTree(mapOf("type" to "POST", "can_access" to true)))
            }
            val feed = com.google.gson.JsonArray().apply { add(post); addAll(posts) }
            state.add("posts", feed)
            json(post)
        }
        on("GET", "notes", signedIn = true) { call ->
            json(com.google.gson.JsonArray().apply { userState("notes", call.user!!).entrySet().forEach { add(it.value) } })
        }
        on("PUT", "notes/{lessonId}", signedIn = true) { call ->
            val note = call.json.apply { addProperty("updated_at", java.time.LocalDate.now().toString()) }
            userState("notes", call.user!!).add(call.params[0], note)
            json(note)
        }
        // A user with none of these lists has an empty one.
        on("GET", "user/purchases", signedIn = true) { call -> json(call.user!!["purchases"] ?: com.google.gson.JsonArray()) }
        on("GET", "user/subscriptions", signedIn = true) { call -> json(call.user!!["subscriptions"] ?: com.google.gson.JsonArray()) }
        on("GET", "user/certificates", signedIn = true) { call ->
            json((call.user!!.getAsJsonArray("certificates") ?: com.google.gson.JsonArray()).deepCopy().onEach {
                it.asJsonObject.addProperty("file", "http://localhost:$port${it.asJsonObject["file"].asString}")
            })
        }
        // The ranking is the users by points; the signed-in user also gets their own place.
        on("GET", "ranking") { call ->
            val ranked = users().sortedByDescending { it["points"]?.asInt ?: 0 }.mapIndexed { i, user ->
                mapOf("position" to i + 1, "name" to user["name"].asString, "points" to (user["points"]?.asInt ?: 0))
            }
            val own = call.user?.let { me -> ranked.first { it["name"] == me["name"].asString } }
            json(mapOf("position" to own?.get("position"), "points" to own?.get("points"), "users" to ranked))
        }
        on("GET", "ranking/rules") { json(mapOf("rules" to state["ranking_rules"])) }
        // A code shown by a TV pairs it once, with the signed-in user and this device.
        on("POST", "tv/connect", signedIn = true) { call ->
            val tv = state.getAsJsonArray("tvs").map { it.asJsonObject }.firstOrNull {
                it["code"].asString.equals(call.json["code"].asString, ignoreCase = true) && it["paired_with"].let { p -> p == null || p.isJsonNull }
            }
            if (tv == null) json(mapOf("con" to false)) else {
                tv.addProperty("paired_with", call.user!!["id"].asInt)
                tv.addProperty("device_id", call.json["device_id"].asString)
                json(mapOf("con" to true, "tv_id" to tv["id"].asInt))
            }
        }
        // A TV shows the video it is asked to play once it is paired with the user.
        on("POST", "tv/play", signedIn = true) { call ->
            val tv = state.getAsJsonArray("tvs").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.json["tv_id"].asString }
            if (tv == null || tv["paired_with"]?.takeIf { !it.isJsonNull }?.asString != call.user!!["id"].asString) {
                json(mapOf("con" to false))
            } else {
                tv.add("playing", call.json)
                json(mapOf("con" to true, "tv_id" to tv["id"].asInt))
            }
        }
        on("GET", "configs") { json(state["configs"]) }
        on("GET", "flags") { json(state["flags"]) }
        on("GET", "home") { call -> json(home(call.user)) }
        on("GET", "account/status", signedIn = true) { call -> json(mapOf("disabled" to (call.user!!["disabled"]?.asBoolean == true))) }
        on("POST", "posts/views", signedIn = true) { call ->
            val seen = userState("viewed_posts", call.user!!)
            call.json.getAsJsonArray("posts")?.forEach { seen.addProperty(it.asString, true) }
            json(call.json)
        }
        on("GET", "users/{id}/download-limit", signedIn = true) { call ->
            json(mapOf("limit" to (call.user!!["download_limit"]?.asInt ?: 10)))
        }
        on("GET", "products/{id}") { call -> product(call.params[0], call.user)?.let { json(it) } ?: error(404, "Produto não encontrado") }
        on("GET", "posts/{id}", signedIn = true) { call -> post(call.params[0], call.user!!)?.let { json(it) } ?: error(404, "Post não encontrado") }
        // Likes and views are one per user; shares are counted.
        on("POST", "posts/{id}/like", signedIn = true) { call -> postActivity(call, "likes") { it.addProperty(call.user!!["id"].asString, true) } }
        on("DELETE", "posts/{id}/like", signedIn = true) { call -> postActivity(call, "likes") { it.remove(call.user!!["id"].asString) } }
        on("POST", "posts/{id}/view", signedIn = true) { call -> postActivity(call, "views") { it.addProperty(call.user!!["id"].asString, true) } }
        on("POST", "posts/{id}/share", signedIn = true) { call ->
            postActivity(call, "shares") { it.addProperty(call.user!!["id"].asString, (it[call.user!!["id"].asString]?.asInt ?: 0) + 1) }
        }
        // A post's comments, newest first, in pages of 10 from offset; each with its replies.
        on("GET", "posts/{id}/comments", signedIn = true) { call ->
            val offset = query(call, "offset")?.toIntOrNull() ?: 0
            json(com.google.gson.JsonArray().apply { postComments(call.params[0]).drop(offset).take(10).forEach { add(it) } })
        }
        on("GET", "posts/{id}/comments/{commentId}", signedIn = true) { call ->
            postComments(call.params[0]).firstOrNull { it.asJsonObject["id"].asString == call.params[1] }
                ?.let { json(com.google.gson.JsonArray().apply { add(it) }) } ?: error(404, "Comentário não encontrado")
        }
        // A comment (or a reply, with comment_reply_id); a post with closed comments refuses with 406.
        on("POST", "posts/{id}/comments", signedIn = true) { call ->
            val post = post(call.params[0], call.user!!) ?: return@on error(404, "Post não encontrado")
            if (post["comments_closed"]?.asBoolean == true) return@on error(406, "Comentários encerrados")
            val all = postComments(call.params[0])
            val comment = JsonObject().apply {
                addProperty("id", (state["next_comment_id"]?.asInt ?: 100).also { state.addProperty("next_comment_id", it + 1) })
                addProperty("post_id", call.params[0].toInt())
                addProperty("content", call.json["content"].asString)
                add("appuser", JsonObject().apply { addProperty("id", call.user!!["id"].asInt); addProperty("name", call.user!!["name"].asString) })
                call.json["comment_reply_id"]?.takeIf { !it.isJsonNull }?.let { add("comment_reply_id", it) }
            }
            val parent = comment["comment_reply_id"]?.asString
            if (parent == null) all.add(comment) else {
                val owner = all.firstOrNull { it.asJsonObject["id"].asString == parent }?.asJsonObject ?: return@on error(404, "Comentário não encontrado")
                if (!owner.has("reply")) owner.add("reply", com.google.gson.JsonArray())
                owner.getAsJsonArray("reply").add(comment)
            }
            json(comment)
        }
        // Only its author edits or deletes a comment.
        on("PUT", "comments/{id}", signedIn = true) { call ->
            val comment = findComment(call.params[0]) ?: return@on error(404, "Comentário não encontrado")
            if (comment["appuser"].asJsonObject["id"].asInt != call.user!!["id"].asInt) return@on error(403, "Sem permissão")
            comment.addProperty("content", call.json["content"].asString)
            json(comment)
        }
        on("DELETE", "comments/{id}", signedIn = true) { call ->
            val comment = findComment(call.params[0]) ?: return@on error(404, "Comentário não encontrado")
            if (comment["appuser"].asJsonObject["id"].asInt != call.user!!["id"].asInt) return@on error(403, "Sem permissão")
            state.getAsJsonObject("post_comments").entrySet().forEach { (_, list) ->
                list.asJsonArray.remove(comment)
                list.asJsonArray.forEach { it.asJsonObject.getAsJsonArray("reply")?.remove(comment) }
            }
            json(comment)
        }
        on("POST", "reports/{id}", signedIn = true) { call ->
            userState("reports", call.user!!).addProperty(call.params[0], true)
            Reply(200, ByteArray(0))
        }
        // A lesson as its screen gets it, with how many questions a quiz has.
        on("GET", "lessons/{id}", signedIn = true) { call ->
            val lesson = lesson(call.params[0], call.user) ?: return@on error(404, "Aula não encontrada")
            lesson.getAsJsonArray("questions")?.let { lesson.addProperty("questions_count", it.size()) }
            json(lesson)
        }
        // An answer is checked against the question's stored right option.
        on("POST", "lessons/{id}/questions/{questionId}/answer", signedIn = true) { call ->
            val question = state.getAsJsonArray("lessons").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.params[0] }
                ?.getAsJsonArray("questions")?.map { it.asJsonObject }?.firstOrNull { it["id"].asString == call.params[1] }
                ?: return@on error(404, "Questão não encontrada")
            val right = question["correct_option_id"].asInt
            json(mapOf("option_id" to call.json["option_id"].asInt, "correct" to (call.json["option_id"].asInt == right), "correct_option_id" to right))
        }
        // A lesson's comments in pages of 10 from offset, newest first; a lesson with closed comments refuses with 406.
        on("GET", "lessons/{id}/comments", signedIn = true) { call ->
            val offset = query(call, "offset")?.toIntOrNull() ?: 0
            json(com.google.gson.JsonArray().apply { lessonComments(call.params[0]).reversed().drop(offset).take(10).forEach { add(it) } })
        }
        on("POST", "lessons/{id}/comments", signedIn = true) { call ->
            val lesson = lesson(call.params[0], call.user) ?: return@on error(404, "Aula não encontrada")
            if (lesson["comments_closed"]?.asBoolean == true) return@on error(406, "Comentários encerrados")
            val comment = JsonObject().apply {
                addProperty("id", (state["next_comment_id"]?.asInt ?: 100).also { state.addProperty("next_comment_id", it + 1) })
                addProperty("comment", call.json["comment"].asString)
                add("appuser", JsonObject().apply { addProperty("id", call.user!!["id"].asInt); addProperty("name", call.user!!["name"].asString) })
                call.json["comment_reply_id"]?.takeIf { !it.isJsonNull }?.let { add("comment_reply_id", it) }
            }
            val parent = comment["comment_reply_id"]?.asString
            val all = lessonComments(call.params[0])
            if (parent == null) all.add(comment) else all.firstOrNull { it.asJsonObject["id"].asString == parent }?.asJsonObject?.let { owner ->
                if (!owner.has("reply")) owner.add("reply", com.google.gson.JsonArray())
                owner.getAsJsonArray("reply").add(comment)
            } ?: return@on error(404, "Comentário não encontrado")
            json(comment)
        }
        on("GET", "notifications", signedIn = true) { call ->
            json(com.google.gson.JsonArray().apply { notifications(call.user!!).forEach { add(it) } })
        }
        on("PUT", "notifications/read", signedIn = true) { call ->
            notifications(call.user!!).forEach { it.addProperty("read", true) }
            json(true)
        }
        // Only its author edits a lesson comment.
        on("PUT", "lesson-comments/{id}", signedIn = true) { call ->
            val comment = state.getAsJsonObject("lesson_comments").entrySet().flatMap { it.value.asJsonArray }.map { it.asJsonObject }
                .firstOrNull { it["id"].asString == call.params[0] } ?: return@on error(404, "Comentário não encontrado")
            if (comment["appuser"].asJsonObject["id"].asInt != call.user!!["id"].asInt) return@on error(403, "Sem permissão")
            comment.addProperty("comment", call.json["comment"]?.asString)
            json(comment)
        }
        // Only its author deletes a lesson comment.
        on("DELETE", "lesson-comments/{id}", signedIn = true) { call ->
            val all = state.getAsJsonObject("lesson_comments").entrySet().map { it.value.asJsonArray }
            val (list, comment) = all.firstNotNullOfOrNull { list -> list.firstOrNull { it.asJsonObject["id"].asString == call.params[0] }?.let { list to it.asJsonObject } }
                ?: return@on error(404, "Comentário não encontrado")
            if (comment["appuser"].asJsonObject["id"].asInt != call.user!!["id"].asInt) return@on error(403, "Sem permissão")
            list.remove(comment)
            json(comment)
        }
        // A live's chat: the comments after the one the app has, the views, and the messages to this user.
        on("GET", "live/{id}/comments", signedIn = true) { call ->
            val chat = liveChat(call.params[0]) ?: return@on error(404, "Live não encontrada")
            val after = query(call, "after")?.toIntOrNull() ?: 0
            json(JsonObject().apply {
                add("comments", com.google.gson.JsonArray().apply { chat.getAsJsonArray("comments").filter { it.asJsonObject["id"].asInt > after }.forEach { add(it) } })
                add("messages", com.google.gson.JsonArray().apply {
                    chat.getAsJsonArray("messages").filter { it.asJsonObject["to_appuser_id"].asInt == call.user!!["id"].asInt }.forEach { add(it) }
                })
                addProperty("views_count", post(call.params[0], call.user!!)!!["views_count"].asInt)
                addProperty("hide", chat["hide"].asBoolean)
                addProperty("refreshInMillis", chat["refreshInMillis"].asLong)
            })
        }
        on("POST", "live/{id}/comments", signedIn = true) { call ->
            val comments = liveChat(call.params[0])?.getAsJsonArray("comments") ?: return@on error(404, "Live não encontrada")
            val comment = JsonObject().apply {
                addProperty("id", (comments.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1)
                addProperty("content", call.json["content"].asString)
                addProperty("post_id", call.params[0].toInt())
                add("appuser", JsonObject().apply { addProperty("id", call.user!!["id"].asInt); addProperty("name", call.user!!["name"].asString) })
            }
            comments.add(comment)
            json(comment)
        }
        // Admins and the chat's moderators switch a live's chat off and on.
        listOf("hide" to true, "show" to false).forEach { (path, hide) ->
            on("PUT", "live/{id}/chat/$path", signedIn = true) { call ->
                val chat = liveChat(call.params[0]) ?: return@on error(404, "Live não encontrada")
                if (call.user!!["is_admin"]?.asBoolean != true && call.user!!["chat_moderator"]?.asBoolean != true) return@on error(403, "Sem permissão")
                chat.addProperty("hide", hide)
                json(mapOf("hide" to hide))
            }
        }
    }

    /** Adds an endpoint; "{x}" in the path matches one segment, handed on in Call.params. */
    fun on(method: String, path: String, signedIn: Boolean = false, handle: (Call) -> Reply) {
        routes += Route(method, Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)")), signedIn, handle)
    }

    fun users(): List<JsonObject> = state.getAsJsonArray("users").map { it.asJsonObject }

    /** A lesson as the signed-in user sees it: its file as a URL of this server, and whether it is a favourite. */
    fun lesson(id: String, user: JsonObject?): JsonObject? =
        state.getAsJsonArray("lessons").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }?.deepCopy()?.apply {
            get("file")?.let { addProperty("file", "http://localhost:$port${it.asString}") }
            state.getAsJsonObject("ratings").getAsJsonObject(id)?.entrySet()?.map { it.value.asInt }?.takeIf { it.isNotEmpty() }
                ?.let { addProperty("ratingAvg", it.average()) }
            if (user != null) addProperty("favorite", userState("favorites", user).has(id))
            user?.let { userState("seen", it).getAsJsonObject(id) }?.let { seen ->
                addProperty("percent_seen", seen["percent_seen"].asInt)
                addProperty("last_time_seconds", seen["last_time_seconds"].asInt)
            }
            addProperty("comments_count", state.getAsJsonObject("lesson_comments").getAsJsonArray(id)?.size() ?: 0)
            // A quiz's questions go out without their right options.
            getAsJsonArray("questions")?.forEach { it.asJsonObject.remove("correct_option_id") }
        }

    /**
     * The home: its covers and sections with their lessons (accessed as in their product) and
     * products (without modules).
     */
    private fun home(user: JsonObject?): JsonObject = state.getAsJsonObject("home").deepCopy().apply {
        get("main")?.asJsonObject?.let { main -> main["product_id"]?.let { main.add("product", product(it.asString, null)!!.apply { remove("modules") }) } }
        add("homeCategories", remove("categories").asJsonArray.onEach { element ->
            val category = element.asJsonObject
            category.remove("lesson_ids")?.asJsonArray?.map { id -> product(lesson(id.asString, null)!!["product_id"].asString, user)!!
                .getAsJsonArray("modules").flatMap { it.asJsonObject.getAsJsonArray("lessons") }.first { it.asJsonObject["id"] == id } }
                ?.let { lessons -> category.add("lessons", com.google.gson.JsonArray().apply { lessons.forEach { add(it) } }) }
            category.remove("product_ids")?.asJsonArray?.map { product(it.asString, user)!!.apply { remove("modules") } }
                ?.let { products -> category.add("products", com.google.gson.JsonArray().apply { products.forEach { add(it) } }) }
        })
    }

    /**
     * A product with its modules and their lessons; a lesson can be accessed with an active
     * subscription, and shows how far the user got in it.
     */
    fun product(id: String, user: JsonObject?): JsonObject? {
        val product = state.getAsJsonArray("products").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
            ?.deepCopy() ?: return null
        product.get("certificate")?.let { product.addProperty("certificate", "http://localhost:$port${it.asString}") }
        if (user != null) product.addProperty("favorite", userState("favorites", user).has(id))
        val access = user?.getAsJsonObject("subscription")?.get("active")?.asBoolean == true
        product.getAsJsonArray("modules").map { it.asJsonObject }.forEach { module ->
            module.add("lessons", com.google.gson.JsonArray().apply {
                state.getAsJsonArray("lessons").map { it.asJsonObject }
                    .filter { it["module_id"].asString == module["id"].asString }
                    .forEach { add(lesson(it["id"].asString, user)!!.apply {
                        add("action", JsonObject().apply { addProperty("type", "LESSON"); addProperty("can_access", access) })
                    }) }
            })
        }
        return product
    }

    /** A post as user sees it: whether they liked and viewed it, and the counters; its file links point here. */
    fun post(id: String, user: JsonObject): JsonObject? =
        state.getAsJsonArray("posts").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }?.deepCopy()?.apply {
            val activity = state.getAsJsonObject("post_activity").getAsJsonObject(id)
            fun of(key: String) = activity?.getAsJsonObject(key) ?: JsonObject()
            addProperty("has_like", of("likes").has(user["id"].asString))
            addProperty("likes_count", of("likes").size())
            addProperty("has_view", of("views").has(user["id"].asString))
            addProperty("views_count", of("views").size())
            addProperty("comments_count", state.getAsJsonObject("post_comments").getAsJsonArray(id)?.size() ?: 0)
            getAsJsonArray("poll_options")?.let { options ->
                val votes = of("votes").entrySet().map { it.value.asInt }
                addProperty("hasVote", of("votes").has(user["id"].asString))
                add("poll", gson.toJsonTree(mapOf("votesCount" to votes.size, "result" to options.map { it.asJsonObject }.map { option ->
                    val count = votes.count { it == option["id"].asInt }
                    mapOf("id" to option["id"].asInt, "option" to option["option"].asString, "votes" to count, "percent" to if (votes.isEmpty()) 0 else count * 100 / votes.size)
                })))
            }
            listOf("thumb").forEach { key -> get(key)?.takeIf { it.isJsonPrimitive }?.let { addProperty(key, "http://localhost:$port${it.asString}") } }
            getAsJsonObject("action")?.let { action -> action.get("url")?.asString?.takeIf { it.startsWith("/") }?.let { action.addProperty("url", "http://localhost:$port$it") } }
        }

    private fun postActivity(call: Call, key: String, change: (JsonObject) -> Unit): Reply {
        val id = call.params[0]
        if (post(id, call.user!!) == null) return error(404, "Post não encontrado")
        val all = state.getAsJsonObject("post_activity")
        if (!all.has(id)) all.add(id, JsonObject())
        if (!all.getAsJsonObject(id).has(key)) all.getAsJsonObject(id).add(key, JsonObject())
        change(all.getAsJsonObject(id).getAsJsonObject(key))
        return json(post(id, call.user)!!)
    }

    /** The comments of a post, its list created on first use. */
    private fun postComments(postId: String): com.google.gson.JsonArray {
        val all = state.getAsJsonObject("post_comments")
        if (!all.has(postId)) all.add(postId, com.google.gson.JsonArray())
        return all.getAsJsonArray(postId)
    }

    private fun lessonComments(lessonId: String): com.google.gson.JsonArray {
        val all = state.getAsJsonObject("lesson_comments")
        if (!all.has(lessonId)) all.add(lessonId, com.google.gson.JsonArray())
        return all.getAsJsonArray(lessonId)
    }

    private fun findComment(id: String): JsonObject? = state.getAsJsonObject("post_comments").entrySet()
        .flatMap { (_, list) -> list.asJsonArray.flatMap { listOf(it) + (it.asJsonObject.getAsJsonArray("reply")?.toList() ?: emptyList()) } }
        .map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    private fun query(call: Call, name: String) =
        call.exchange.requestURI.query?.split("&")?.firstOrNull { it.startsWith("$name=") }?.substringAfter("=")

    /** The user's notifications. */
    private fun notifications(user: JsonObject) = state.getAsJsonArray("notifications").map { it.asJsonObject }
        .filter { it["to_appuser_id"].asInt == user["id"].asInt }

    private fun liveChat(postId: String): JsonObject? = state.getAsJsonObject("live_chats").getAsJsonObject(postId)

    /** The part of the state kept for one user under key. */
    fun userState(key: String, user: JsonObject): JsonObject {
        val all = state.getAsJsonObject(key)
        if (!all.has(user["id"].asString)) all.add(user["id"].asString, JsonObject())
        return all.getAsJsonObject(user["id"].asString)
    }

    fun publicUser(user: JsonObject): JsonObject = user.deepCopy().apply {
        listOf("password", "purchases", "subscriptions", "certificates").forEach { remove(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val match = routes.firstNotNullOfOrNull { route ->
            route.path.matchEntire(path)?.takeIf { route.method == exchange.requestMethod }?.let { route to it }
        }
        val reply = if (match == null) error(404, "Não encontrado") else {
            val (route, result) = match
            val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            if (route.signedIn && user == null) error(401, "Sessão expirada")
            else route.handle(Call(exchange, result.groupValues.drop(1), exchange.requestBody.readBytes(), user))
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        // An alert set in the state goes out once, on the next answer (URL-encoded, as headers are ASCII).
        state["alert"]?.takeIf { !it.isJsonNull }?.let {
            exchange.responseHeaders.add("Alert-Message", java.net.URLEncoder.encode(it.asString, "UTF-8"))
            state.add("alert", com.google.gson.JsonNull.INSTANCE)
        }
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun searchOf(owner: String, collection: String): Reply =
        state.getAsJsonObject("searches").getAsJsonObject(owner)?.get(collection)?.let { json(it) }
            ?: error(404, "Nenhuma busca salva")

    private fun saveSearch(owner: String, search: JsonObject): Reply {
        val searches = state.getAsJsonObject("searches")
        if (!searches.has(owner)) searches.add(owner, JsonObject())
        searches.getAsJsonObject(owner).add(search["collection_id"].asString, search)
        return json(search)
    }

    private fun favorite(call: Call, add: Boolean): Reply {
        val id = call.params[0]
        if (lesson(id, null) == null && product(id, null) == null) return error(404, "Conteúdo não encontrado")
        userState("favorites", call.user!!).apply { if (add) addProperty(id, true) else remove(id) }
        return json(mapOf("id" to id.toInt(), "favorite" to add))
    }

    /** The part named "image" of a multipart body: its file name and bytes. */
    private fun multipartFile(call: Call): Pair<String, ByteArray>? {
        val boundary = call.exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) return null
        val text = String(call.body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"image\"") } ?: return null
        val name = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return null
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        return name to content.toByteArray(Charsets.ISO_8859_1)
    }

    companion object {
        val gson = Gson()

        fun json(value: Any): Reply = Reply(200, gson.toJson(value).toByteArray())

        fun json(value: JsonElement): Reply = Reply(200, value.toString().toByteArray())

        fun error(code: Int, msg: String): Reply = Reply(code, gson.toJson(mapOf("msg" to msg)).toByteArray())
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Stand-in server on http://localhost:${server.port}/")
}
