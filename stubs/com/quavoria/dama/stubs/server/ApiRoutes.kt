/*
 * Answers the app's API calls from memory. handle sends object and file paths to objectCall and
 * placeholder, and matches every other call against the routes registered in init. For a path
 * under /private/ it resolves the caller's token first, so an unknown token fails with 401 before
 * the handler runs. Users, tokens, uploads, orders and polled tasks live only in this object's
 * maps, and handle is synchronized, so calls see that state one at a time.
 */
package com.quavoria.dama.stubs.server

// Stand-in for the backend's endpoints (api.QuavoriaApi): the answers are computed from the data
// file and the requests this server got. Orders are never paid here: there is no payment
// provider, so every order stays UNPAID and the app's paywall stays in force. WeChat sign-in codes
// are checked with the phone's WeChat stand-in (PhoneWeChat.Account), as a backend asks WeChat.

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quavoria.dama.models.PrivacyType
import com.quavoria.dama.stubs.PhoneWeChat
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

internal class ApiRoutes(private val base: String, private val data: JsonObject) {

    private class User(val id: String, val deviceKey: String?) {
        var login = false
        var openId: String? = null
        var nickname = ""
        var messages: String? = null
        var orders = 0
        var kolCode: String? = null
        var inviteCode: String? = null
        var feedbacks = 0
        val kolRecords = mutableListOf<Map<String, Any>>()
        val invited = mutableListOf<Long>()
    }

    private class Obj(val id: Int, val name: String, val sign: String, val owner: String) {
        var bytes: ByteArray? = null
    }

    private class Order(val id: String, val owner: String, val type: String, val price: Long) {
        var needFreePay = false
    }

    private class Task(val owner: String, val steps: Int, val pending: (Int) -> Any, val work: () -> Any) {
        var polls = 0
        var result: Any? = null
    }

    private var seq = 1000
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, String>()
    private val objects = mutableMapOf<String, Obj>()
    private val orders = mutableMapOf<String, Order>()
    private val scans = mutableMapOf<Int, String>()
    private val damas = mutableMapOf<Int, String>()
    private val tasks = mutableMapOf<String, Task>()
    private val customStyles = mutableMapOf<Int, Triple<String, String, String>>()
    private val records = mutableListOf<Pair<String, JsonObject>>()
    private val videos = mutableMapOf<String, ByteArray>()

    private class Route(val method: String, val path: Regex, val handler: Req.() -> Any)

    private inner class Req(val call: Call, val args: List<String>) {
        val user: User by lazy {
            tokens[call.authorization]?.let { users[it] } ?: throw ApiError(401, "Not logged in or the token has expired")
        }
        fun q(key: String) = call.query[key]
        fun str(key: String) = call.str(key)
    }

    private val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, handler: Req.() -> Any) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }

    @Synchronized
    fun handle(call: Call): Reply {
        if (call.path.startsWith("/oss/")) return objectCall(call)
        if (call.path.startsWith("/files/")) return placeholder(call.path.removePrefix("/files/"))
        for (r in routes) {
            val match = r.path.matchEntire(call.path.removePrefix("/")) ?: continue
            if (r.method != call.method) continue
            val req = Req(call, match.groupValues.drop(1))
            if (call.path.startsWith("/private/")) req.user
            val result = r.handler(req)
            return result as? Reply ?: Reply(200, ApiServer.json(result), userId = tokens[call.authorization])
        }
        throw ApiError(404, "No such endpoint: ${call.method} ${call.path}")
    }

    private fun file(name: String) = "$base/files/$name"
    private fun nextId() = ++seq
    private fun obj(element: JsonElement?) = element?.takeUnless { it.isJsonNull }?.asJsonObject ?: JsonObject()
    private fun Req.order(id: String) = orders[id]?.takeIf { it.owner == user.id } ?: throw ApiError(404, "Order $id not found")
    private fun Req.dama(id: String) = damas[id.toIntOrNull()]?.let { order(it) } ?: throw ApiError(404, "Mask record $id not found")
    private fun price(key: String) = data["prices"].asJsonObject[key].asLong

    /** A pre-signed slot on this server: PUT with the sign stores the bytes, GET serves them. */
    private fun slot(user: User, type: String, suffix: String): Map<String, Any> {
        val id = nextId()
        val o = Obj(id, "${type.lowercase()}/$id.$suffix", UUID.randomUUID().toString(), user.id)
        objects[o.name] = o
        // The put_url carries a random sign that never expires and is checked only for equality in
        // objectCall. Real OSS pre-signed URLs instead carry an access key id, an expiry time and
        // a signature computed over the request with a secret key. download_url needs no signature
        // at all.
        return mapOf("oss_name" to o.name, "put_url" to "$base/oss/${o.name}?sign=${o.sign}",
            "download_url" to "$base/oss/${o.name}", "oss_id" to id)
    }

    private fun objectCall(call: Call): Reply {
        val o = objects[call.path.removePrefix("/oss/")] ?: throw ApiError(404, "No such object")
        if (call.method == "GET") return Reply(200, o.bytes ?: throw ApiError(404, "Nothing uploaded yet"), "application/octet-stream")
        if (call.query["sign"] != o.sign) throw ApiError(403, "Signature does not match")
        o.bytes = call.bytes
        return Reply(200, ByteArray(0))
    }

    private fun uploaded(name: String?) = objects[name]?.takeIf { it.bytes != null }

    private fun userInfo(u: User) = mapOf(
        "customized_cartoon_times" to 0, "first_free_use_state" to (u.orders == 0), "free_permissions" to null,
        "free_times" to 0, "invite_code" to (u.inviteCode != null), "messages" to u.messages, "record_export" to true,
        "share_url" to data["share_url"].asString, "sticker_free_times" to 0, "times_pop_message" to false,
        "user_id" to u.id, "user_info" to (if (u.login) mapOf("nickname" to u.nickname, "head_url" to file("head_${u.id}.png")) else null),
        "user_type" to (if (u.login) "LOGIN" else "TOURIST"), "vip" to false,
        "local_algorithm_config" to data["local_algorithm_config"]
    )

    private fun prices(u: User) = mapOf(
        "smaller_one" to price("smaller_one"), "smaller_five" to price("smaller_five"), "first_use_state" to (u.orders == 0),
        "member" to mapOf("one_month" to price("one_month"), "one_month_original_price" to price("one_month_original_price"),
            "one_year" to price("one_year"), "one_year_original_price" to price("one_year_original_price"))
    )

    /** A KOL's invitation code: 3 to 6 characters, the length the app takes from the clipboard. */
    private fun kolCodeOf(u: User) = "K" + u.id.toLong().toString(36).uppercase()

    private fun newOrder(u: User, type: String, price: Long): Order {
        u.orders++
        return Order("ORD${nextId()}", u.id, type, price).also { orders[it.id] = it }
    }

    private fun orderReply(o: Order) =
        mapOf("order_id" to o.id, "price" to o.price, "state" to "UNPAID", "type" to o.type, "dama_way" to "LOCAL")

    /** The styles of the data file and the user's own templates, in the app's GroupBean shape. */
    private fun styles(u: User): List<JsonObject> = data["styles"].asJsonArray.map { it.asJsonObject } +
        customStyles.filter { it.value.first == u.id }.map { (id, s) ->
            JsonObject().apply {
                addProperty("id", id); addProperty("type", "Customize"); addProperty("style", "customize")
                addProperty("dama_object", s.second); addProperty("url", "$base/oss/${s.third}")
            }
        }

    private fun styleUrl(s: JsonObject) = s["url"]?.asString ?: file(s["image"]?.asString ?: "style_${s["id"].asInt}.png")

    private fun groupsFor(damaObject: String?) = data["groups"].asJsonArray.map { it.asJsonObject }.filter { g ->
        g["objects"]?.asJsonArray?.any { it.asString == damaObject } ?: true
    }

    private fun modelBytes(name: String) = "stand-in model file $name\n".toByteArray()

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Images (PNG, or a one-frame GIF) are drawn from their name, a video is made by ffmpeg, model files are short texts. */
    private fun placeholder(name: String): Reply {
        val models = data["models"].asJsonObject.entrySet().flatMap { it.value.asJsonArray.map { m -> m.asString } }
        return when {
            name in models -> Reply(200, modelBytes(name), "application/octet-stream")
            name.endsWith(".png") || name.endsWith(".jpg") -> Reply(200, image(name), "image/png")
            name.endsWith(".gif") -> Reply(200, image(name, "gif"), "image/gif")
            name.endsWith(".mp4") -> Reply(200, videos.getOrPut(name) { video(name) }, "video/mp4")
            else -> throw ApiError(404, "No such file")
        }
    }

    private fun image(name: String, format: String = "png"): ByteArray {
        val size = 96
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
        val watermark = name.startsWith("watermark")
        val color = 0xFF000000.toInt() or (name.hashCode() and 0xFFFFFF)
        for (x in 0 until size) for (y in 0 until size) {
            val inner = (x - size / 2) * (x - size / 2) + (y - size / 2) * (y - size / 2) < size * size / 9
            img.setRGB(x, y, when {
                watermark -> if (y in 36 until 60) 0x99FFFFFF.toInt() else 0
                inner -> color xor 0x00FFFFFF
                else -> color
            })
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, format, it) }.toByteArray()
    }

    private fun video(name: String): ByteArray {
        val out = File.createTempFile("api-server-", ".mp4")
        val color = "0x%06x".format(name.hashCode() and 0xFFFFFF)
        val process = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=$color:s=180x320:d=1",
            "-pix_fmt", "yuv420p", out.path).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) throw ApiError(500, "ffmpeg could not make $name")
        return out.readBytes().also { out.delete() }
    }

    /** Each colour channel is cut to four levels: the flat look of a cartoon, computed from the face. */
    private fun cartoonize(bytes: ByteArray): ByteArray {
        val img = ImageIO.read(bytes.inputStream()) ?: throw ApiError(400, "The face image can't be read")
        for (x in 0 until img.width) for (y in 0 until img.height) {
            img.setRGB(x, y, img.getRGB(x, y) and 0xFFC0C0C0.toInt() or 0x202020)
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** The first rule a line of text meets gives its kind, as the app's PrivacyType (重要信息 -2 … -10). */
    private val privacyRules = listOf(
        PrivacyType.NAME to Regex("(?i)^\\s*(name|姓名)\\s*[:：]"), PrivacyType.GENDER to Regex("(?i)\\b(male|female)\\b|性别"),
        PrivacyType.ETHNICITY to Regex("(?i)ethnicity|民族"), PrivacyType.NATIONALITY to Regex("(?i)nationality|国籍"),
        PrivacyType.DATE to Regex("\\d{4}\\s*[-/.年]\\s*\\d{1,2}\\s*[-/.月]\\s*\\d{1,2}"),
        PrivacyType.ADDRESS to Regex("(?i)\\b(road|street|avenue)\\b|[省市区县路街]"),
        PrivacyType.ORGANIZATION to Regex("(?i)\\b(ltd|inc|bank|university)\\b|公司|银行|大学"),
        PrivacyType.NUMBER to Regex("\\d[\\d -]{4,}\\d")
    )

    /**
     * Answers the sensitive-text task as a JSON object from PrivacyType name to region ids. The
     * data is {"regions": [{"id", "text"?, "box"?}]} or plain lines (id = line index); a region
     * without text counts as a number when its box is a line at least three times wider than high.
     */
    private fun privateText(data: String): String {
        val regions = runCatching { JsonParser.parseString(data).asJsonObject["regions"].asJsonArray.map { it.asJsonObject } }.getOrNull()
            ?: data.lines().mapIndexed { i, line -> JsonObject().apply { addProperty("id", i); addProperty("text", line) } }
        val found = linkedMapOf<String, MutableList<Int>>()
        for (r in regions) {
            val text = r["text"]?.asString
            val box = r["box"]?.asJsonArray?.map { it.asInt }
            val type = if (text != null) privacyRules.firstOrNull { it.second.containsMatchIn(text) }?.first
            else PrivacyType.NUMBER.takeIf { box?.size == 4 && box[2] - box[0] >= 3 * (box[3] - box[1]) }
            type?.let { found.getOrPut(it.name) { mutableListOf() } += r["id"].asInt }
        }
        return String(ApiServer.json(found))
    }

    private fun Req.record(kind: String) = records.add(kind to call.body)

    /**
     * The users who joined with a KOL's code: users of other phones as the data file gives them, and
     * users who bound here. Nothing is ever paid here, so one who bound here has paid nothing and
     * earned no commission yet: under review.
     */
    private fun kolRecords(u: User) = u.kolRecords.mapIndexed { i, r -> r + ("index" to i + 1) }

    private fun kolRecord(activated: String, payment: Int = 0, commission: Int = 0, state: String = "UNDER_REVIEW") =
        mapOf("activated" to activated, "commission_amount" to commission, "payment_amount" to payment, "state" to state)

    private fun commission(records: List<Map<String, Any>>, state: String? = null) =
        records.filter { state == null || it["state"] == state }.sumOf { it["commission_amount"] as Int }

    init {
        // A KOL who logged in on another phone, so that a code can be redeemed from the start.
        obj(data["kol_user"]).takeIf { it.has("user_id") }?.let { k ->
            users[k["user_id"].asString] = User(k["user_id"].asString, null).apply { login = true; nickname = k["nickname"].asString }
        }
        route("POST", "public_app/user/tourist") {
            val deviceKey = str("device_key") ?: obj(call.body["device"])["oaid"]?.asString
            val user = users.values.firstOrNull { deviceKey != null && it.deviceKey == deviceKey && !it.login }
                ?: User((100000 + nextId()).toString(), deviceKey).also { users[it.id] = it }
            val token = UUID.randomUUID().toString()
            tokens[token] = user.id
            Reply(200, ApiServer.json(mapOf("authorization" to token, "user_id" to user.id,
                "wechat_number" to data["wechat_number"].asString)), userId = user.id)
        }
        route("GET", "public_app/home-scene") {
            mapOf("scenes" to data["home_scenes"].asJsonArray.map {
                val s = it.asJsonObject
                val key = s["scene_key"].asString
                mapOf("description" to s["description"].asString, "scene_key" to key, "title" to s["title"].asString,
                    "url" to file(s["file"]?.asString ?: "home_${key.lowercase()}.png"))
            })
        }
        route("GET", "public_app/scene/{key}") {
            val key = args[0].uppercase()
            val scenes = obj(data["scenes"])[key]?.asJsonArray ?: throw ApiError(404, "No scene ${args[0]}")
            mapOf("scenes" to scenes.mapIndexed { i, it ->
                mapOf("description" to it.asJsonObject["description"].asString,
                    "url" to file("scene_${key.lowercase()}_$i.png"), "video_icon_show" to it.asJsonObject["video_icon_show"].asBoolean)
            })
        }
        route("GET", "public_app/guide_info") { mapOf("url" to file(data["guide"].asString)) }
        route("GET", "public_app/splash-screen") {
            val s = obj(data["splash"])
            mapOf("image_url" to file(s["file"].asString), "title" to s["title"].asString)
        }
        // Whether a chip encodes video in hardware is not known here: the app keeps its software path.
        route("GET", "public_app/chip/video-encode") {
            q("chip_model")?.toIntOrNull() ?: throw ApiError(400, "chip_model is required")
            mapOf("result" to false)
        }

        route("GET", "private/version_detection") {
            val latest = data["latest_version"].asString
            val type = when {
                System.getProperty("dama.api.forcedUpdate").toBoolean() -> "FORCED_UPDATE"
                latest != call.header("App-Version") -> "OPTIONAL_UPDATE"
                else -> "NO_UPDATE"
            }
            mapOf("update_type" to type, "latest_version" to latest)
        }
        route("GET", "private/user/info") { userInfo(user) }
        route("GET", "private/tourist") { userInfo(user) }
        route("GET", "private/message/read") {
            user.messages = null
            mapOf("message" to "All messages read", "put_url" to "")
        }
        route("GET", "private/user/switch/{key}") {
            val value = obj(data["switches"])[args[0]] ?: throw ApiError(404, "No switch ${args[0]}")
            mapOf("key" to args[0], "value" to value.asBoolean)
        }
        route("POST", "private/user/login/wechat-app") {
            val code = str("code")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "A WeChat code is required")
            val openId = PhoneWeChat.Account.openIdOf(code) ?: throw ApiError(400, "The WeChat code is not valid")
            // A WeChat account that has logged in before comes back as its user; the first time, this guest becomes it.
            val known = users.values.firstOrNull { it.openId == openId }
            if (known != null) tokens[call.authorization!!] = known.id
            else user.apply {
                login = true
                this.openId = openId
                nickname = "WeChat user ${openId.takeLast(4)}"
                messages = data["first_login_message"]?.asString
                // Users of other phones who joined with this account's code.
                data["invited_by_wechat_account"]?.asJsonArray?.map { it.asJsonObject }?.forEach { r ->
                    users[r["user_id"].asString] = User(r["user_id"].asString, null).apply { login = true; nickname = r["nickname"].asString; kolCode = kolCodeOf(user) }
                    kolRecords += kolRecord(r["activated"].asString, r["payment_amount"].asInt, r["commission_amount"].asInt, r["state"].asString)
                }
            }
            mapOf<String, Any>()
        }
        route("POST", "private/user/login/google") { throw ApiError(400, "Google sign-in can't be verified here") }
        route("POST", "private/user/account/delete") {
            users.remove(user.id)
            tokens.values.removeAll { it == user.id }
            mapOf<String, Any>()
        }

        route("GET", "private/styles/groups") {
            mapOf("data" to groupsFor(q("dama_object")).map { g ->
                mapOf("name" to g["name"].asString, "type" to g["type"].asString, "label_url" to file("label_${g["type"].asString.lowercase()}.png"),
                    "group_names" to g["group_names"]?.asJsonArray?.mapIndexed { i, n -> mapOf("key" to n.asString, "value" to n.asString, "is_selected" to (i == 0)) },
                    "is_selected" to false)
            }, "customer_url" to file("customer.png"), "none_image_url" to file("none.png"), "custom_style_add_image_url" to file("custom_add.png"))
        }
        route("GET", "private/styles/group") {
            val type = q("type") ?: throw ApiError(400, "type is required")
            val group = q("group_name")?.takeIf { it != "全部" }
            if (groupsFor(q("dama_object")).none { it["type"].asString == type }) throw ApiError(404, "No style group $type for ${q("dama_object")}")
            val list = styles(user).filter {
                it["type"].asString == type && (group == null || it["group"]?.asString == group) &&
                    (it["dama_object"] == null || it["dama_object"].asString == q("dama_object"))
            }
            mapOf("data" to list.mapIndexed { i, s ->
                mapOf("id" to s["id"].asInt, "display_url" to styleUrl(s), "is_selected" to (i == 0),
                    "isCartoon" to (s["cartoon"]?.asBoolean ?: false), "wechat_chat_aggregation" to (s["chat"]?.asBoolean ?: false))
            }, "customer_url" to file("customer.png"), "none_image_url" to file("none.png"), "custom_style_add_image_url" to file("custom_add.png"))
        }
        route("GET", "private/dama_type") {
            val targets = obj(data["default_targets"])[q("dama_object") ?: ""]?.asJsonArray ?: JsonArray()
            mapOf("data" to targets.map {
                val t = it.asJsonObject
                mapOf("result_face_url" to file("target_${-t["identity"].asInt}.png"), "identity" to t["identity"].asInt,
                    "category" to q("dama_object"), "name" to t["name"].asString, "is_selected" to false)
            })
        }
        route("POST", "private/local-algo/styles/algorithm_detail") {
            val all = styles(user).associateBy { it["id"].asInt }
            mapOf("data" to (call.body["style_ids"]?.asJsonArray ?: JsonArray()).map { id ->
                val s = all[id.asInt] ?: throw ApiError(404, "No style ${id.asInt}")
                val params = obj(s["params"]).deepCopy()
                if (s["image"] != null || s["url"] != null) params.addProperty("image_url", styleUrl(s))
                s["stickers"]?.asJsonObject?.let { st ->
                    params.add("nicknames", JsonArray().apply { st.keySet().forEach { add(it) } })
                    params.add("sticker_oss_urls", JsonArray().apply { st.entrySet().forEach { add(file(it.value.asString)) } })
                }
                mapOf("category" to s["type"].asString, "dama_object" to (s["dama_object"]?.asString ?: ""),
                    "params" to params, "style" to s["style"].asString, "style_id" to s["id"].asInt)
            })
        }
        route("GET", "private/algorithm-models/{key}") {
            val names = obj(data["models"])[args[0]]?.asJsonArray ?: throw ApiError(404, "No models for ${args[0]}")
            mapOf("models" to names.map {
                val name = it.asString
                mapOf("url" to file(name), "download_url" to file(name), "filename" to name, "model_md5" to md5(modelBytes(name)))
            })
        }
        route("GET", "private/watermark-params") {
            mapOf("watermark_url" to file("watermark_${call.header("Accept-Language") ?: "zh_cn"}.png"))
        }
        route("GET", "private/fixed_price") { prices(user) }
        route("POST", "private/order/price") { prices(user) }
        route("GET", "private/in-app/fixed_price") {
            mapOf("first_use_state" to (user.orders == 0), "smaller_five" to price("smaller_five"), "smaller_one" to price("smaller_one"),
                "one_year" to price("one_year"), "one_month" to price("one_month"))
        }

        route("GET", "private/oss/upload") {
            slot(user, q("oss_type") ?: "IMAGE", q("suffix") ?: throw ApiError(400, "suffix is required"))
        }
        route("POST", "private/oss/upload/multiple-scenarios") {
            slot(user, str("scene") ?: "OTHER", str("suffix") ?: throw ApiError(400, "suffix is required"))
        }
        route("POST", "private/user_device_log") {
            val ids = call.body["oss_ids"]?.asJsonArray?.map { it.asInt }.orEmpty()
            if (ids.isEmpty()) throw ApiError(400, "No log files")
            ids.forEach { id -> objects.values.firstOrNull { it.id == id && it.bytes != null } ?: throw ApiError(400, "Log $id was not uploaded") }
            record("device_log")
            mapOf<String, Any>()
        }

        route("POST", "private/local-algo/scan") {
            if (call.body["original_params"] == null) throw ApiError(400, "original_params is required")
            val id = nextId()
            scans[id] = user.id
            val suffix = obj(call.body["original_params"])["suffix"]?.asString ?: "bin"
            mapOf("scan_id" to id, "put_url" to slot(user, "SCAN", suffix)["put_url"])
        }
        route("POST", "private/local-algo/scan/{id}") {
            if (scans[args[0].toIntOrNull()] != user.id) throw ApiError(404, "Scan ${args[0]} not found")
            record("scan_result")
            mapOf("message" to "Scan result saved", "put_url" to slot(user, "SCAN", "json")["put_url"])
        }
        route("POST", "private/order") {
            val duration = call.body["video_duration"]?.takeUnless { it.isJsonNull }?.asDouble
            if (call.body["identitys"]?.isJsonArray != true) throw ApiError(400, "identitys is required")
            if (call.body["identitys"].asJsonArray.isEmpty) throw ApiError(400, "Choose a style for at least one target")
            val price = if (duration == null || duration <= 60) price("smaller_one") else price("smaller_five")
            orderReply(newOrder(user, "SINGLE", price).also { it.needFreePay = call.body["need_free_pay"]?.asBoolean == true })
        }
        route("POST", "private/order/member") {
            val type = str("member_type")
            if (type != "one_month" && type != "one_year") throw ApiError(400, "Unknown member_type $type")
            orderReply(newOrder(user, "MEMBER", price(type)))
        }
        route("GET", "private/order/{id}/state") { order(args[0]); mapOf("state" to "UNPAID") }
        route("GET", "private/order/{id}/free_pay") {
            val o = order(args[0])
            if (o.type != "SINGLE") throw ApiError(400, "Only a single export can be free")
            o.needFreePay = true
            mapOf("need_free_pay" to true, "state" to "UNPAID")
        }
        // Order strings are produced for the payment apps; nothing here ever reports them paid.
        route("GET", "private/order/{id}/alipay") {
            val o = order(args[0])
            // The order string has only app_id, method, charset, biz_content and sign. Alipay's
            // app payment string also names a sign_type, a timestamp and a version. Alipay signs
            // the sorted parameters with the merchant's RSA key, whereas this sign is an unkeyed
            // MD5 of biz_content alone, so no real Alipay client would accept the string.
            val content = "{\"out_trade_no\":\"${o.id}\",\"total_amount\":\"${"%.2f".format(o.price / 100.0)}\",\"subject\":\"Quavoria ${o.type}\"}"
            mapOf("pay_params" to "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content=$content&sign=${md5(content.toByteArray())}",
                "paid_fee" to o.price, "order_id" to o.id)
        }
        route("GET", "private/order/{id}/wechat") {
            val o = order(args[0])
            val nonce = UUID.randomUUID().toString().replace("-", "")
            val time = (System.currentTimeMillis() / 1000).toInt()
            // WeChat Pay signs the sorted key=value pairs of appid, noncestr, package, partnerid,
            // prepayid and timestamp with the merchant's API key, and sends timestamp as a string.
            // Here sign is an unkeyed MD5 of the order id, nonce and time, and timestamp is a
            // number of seconds.
            mapOf("pay_params" to mapOf("appid" to "wx-stand-in", "noncestr" to nonce, "package" to "Sign=WXPay", "partnerid" to "0",
                "prepayid" to "wx${o.id}", "sign" to md5("${o.id}$nonce$time".toByteArray()), "timestamp" to time),
                "paid_fee" to o.price, "order_id" to o.id)
        }
        route("GET", "private/order/{id}/google") {
            val o = order(args[0])
            mapOf("order_id" to o.id, "paid_fee" to o.price, "pay_params" to mapOf("product_id" to "quavoria_${o.type.lowercase()}"))
        }
        route("POST", "private/order/{id}/google/callback") {
            order(args[0])
            throw ApiError(400, "The purchase token can't be verified")
        }
        route("POST", "private/local-algo/dama") {
            val o = order(str("order_id") ?: throw ApiError(400, "order_id is required"))
            val id = nextId()
            damas[id] = o.id
            mapOf("dama_id" to id, "put_url" to slot(user, "DAMA", "bin")["put_url"])
        }
        route("GET", "private/local-algo/dama/{id}/order-state") {
            mapOf("need_free_pay" to dama(args[0]).needFreePay, "state" to "UNPAID")
        }
        route("POST", "private/local-algo/dama/{id}") {
            dama(args[0])
            record("dama_result")
            val suffix = if (str("content_type")?.startsWith("video") == true) "mp4" else "jpg"
            mapOf("message" to "Mask result saved", "put_url" to slot(user, "DAMA", suffix)["put_url"])
        }

        route("POST", "private/local-algo/gpt") {
            val text = str("data") ?: throw ApiError(400, "data is required")
            val id = UUID.randomUUID().toString()
            // 201 is the app's "not ready yet, ask again" answer.
            tasks[id] = Task(user.id, 1, { Reply(201, ApiServer.json(mapOf<String, Any>())) }) { mapOf("content" to privateText(text)) }
            mapOf("task_id" to id)
        }
        route("GET", "private/local-algo/gpt/result") { poll(user, q("task_id")) }
        route("POST", "private/tranfer/cartoon/async") {
            val faces = call.body["face_infos"]?.asJsonArray?.map { it.asJsonObject } ?: throw ApiError(400, "face_infos is required")
            val styleId = call.body["style_id"]?.asInt ?: throw ApiError(400, "style_id is required")
            val id = UUID.randomUUID().toString()
            val owner = user
            tasks[id] = Task(user.id, faces.size, { done ->
                mapOf("error" to "processing", "tranfer_progress" to mapOf("name" to "cartoon", "all_num" to faces.size, "complete_num" to done))
            }) {
                mapOf("cartoon_faces" to faces.map { f ->
                    val face = uploaded(f["result_face_oss_name"]?.asString) ?: throw ApiError(400, "The face ${f["identity"]} was not uploaded")
                    val result = slot(owner, "CARTOON", "png")
                    objects[result["oss_name"]]!!.bytes = cartoonize(face.bytes!!)
                    mapOf("identity" to f["identity"].asInt, "image_url" to result["download_url"],
                        "style_id" to (f["style_id"]?.takeUnless { it.isJsonNull }?.asInt ?: styleId),
                        "face_box" to listOf(f["box"]), "algo_url" to result["download_url"])
                })
            }
            mapOf("task_id" to id)
        }
        route("GET", "private/tranfer/{id}/result") { poll(user, args[0]) }
        // Detection runs on the device; a server scan only reports its progress and finds nothing.
        route("POST", "private/scan/async") {
            val key = str("oss_key") ?: throw ApiError(400, "oss_key is required")
            val id = UUID.randomUUID().toString()
            tasks[id] = Task(user.id, 1, { mapOf("progress" to mapOf("name" to "scanning", "schedule" to 0), "result_face_info_list" to emptyList<Any>()) }) {
                mapOf("progress" to mapOf("name" to "done", "schedule" to 100), "result_face_info_list" to emptyList<Any>(),
                    "intermediate_data_oss_file" to key)
            }
            mapOf("task_id" to id)
        }
        route("GET", "private/scan/{id}/result") { poll(user, args[0]) }

        route("POST", "private/customer_style/create") {
            val o = uploaded(str("oss_key"))?.takeIf { it.owner == user.id } ?: throw ApiError(400, "The template was not uploaded")
            val damaObject = str("dama_object") ?: throw ApiError(400, "dama_object is required")
            customStyles[10000 + nextId()] = Triple(user.id, damaObject, o.name)
            mapOf("message" to "OK", "put_url" to "")
        }
        route("GET", "private/customer_style/{id}/delete") {
            val id = args[0].toIntOrNull()
            if (customStyles[id]?.first != user.id) throw ApiError(404, "Template ${args[0]} not found")
            customStyles.remove(id)
            mapOf("message" to "OK", "put_url" to "")
        }
        route("POST", "private/feedback") {
            val content = str("content")?.trim().orEmpty()
            if (content.length !in 10..300) throw ApiError(400, "Feedback must be 10 to 300 characters")
            call.body["oss_names"]?.takeUnless { it.isJsonNull }?.asJsonArray?.forEach {
                uploaded(it.asString) ?: throw ApiError(400, "Picture ${it.asString} was not uploaded")
            }
            record("feedback")
            val gift = obj(data["switches"])["feedback_member"].asBoolean && user.feedbacks++ == 0
            mapOf("complimentary_membership" to gift, "message" to "OK")
        }
        route("POST", "private/burial_data") {
            if (str("scene") == null) throw ApiError(400, "scene is required")
            record("burial")
            mapOf<String, Any>()
        }

        route("GET", "private/kol-association/status") {
            val code = q("code").orEmpty()
            val kol = users.values.firstOrNull { code.isNotEmpty() && it.login && kolCodeOf(it) == code && it != user }
            if (code.isNotEmpty() && kol == null) throw ApiError(404, "Invitation code $code not found")
            mapOf("carry_the_invitation_code" to kol?.let { code }, "is_kol_user" to user.login)
        }
        // A refused code is answered in the error field, which the app shows as the message.
        route("POST", "private/kol-association/bind") {
            val code = str("code").orEmpty()
            if (!user.login) throw ApiError(403, "Log in before binding an invitation code")
            if (user.kolCode != null) return@route mapOf("error" to "Already bound to ${user.kolCode}")
            val kol = users.values.firstOrNull { it.login && kolCodeOf(it) == code && it != user }
                ?: return@route mapOf("error" to "Invitation code $code not found")
            user.kolCode = code
            kol.kolRecords += kolRecord(SimpleDateFormat("yyyy-MM-dd").format(Date()))
            kol.messages = "A new user joined with your invitation code"
            mapOf("message" to "Bound to invitation code $code", "pop_message" to "You redeemed the invitation code $code of ${kol.nickname}.")
        }
        route("GET", "private/kol-association/record") {
            if (!user.login) throw ApiError(403, "Only logged-in users have an invitation code")
            val records = kolRecords(user)
            val total = commission(records)
            mapOf("invitation_code_association_record_list" to records, "statistical_data" to mapOf(
                "pending_amount" to commission(records, "UNDER_REVIEW"), "total_commission_amount" to total,
                "top_earnings" to (records.maxOfOrNull { it["commission_amount"] as Int } ?: 0),
                "rank" to 1 + users.values.count { it.login && commission(it.kolRecords) > total }),
                "invitation_code_share_url" to "${data["share_url"].asString}?code=${kolCodeOf(user)}", "kol_invite_code" to kolCodeOf(user))
        }
        route("POST", "private/kol-association/email") {
            if (!user.login) throw ApiError(403, "Only logged-in users have an invitation code")
            if (str("email")?.matches(Regex("[\\w.+-]+@[\\w-]+\\.[\\w.]+")) != true) throw ApiError(400, "Not an e-mail address")
            record("kol_email")
            mapOf("message" to "The invitation was sent to ${str("email")}", "pop_message" to null)
        }
        route("GET", "private/invite_code/one_year/pc") { throw ApiError(403, "Only members get a PC code") }
        route("GET", "private/invite/data") {
            mapOf("invitation_data" to mapOf("code" to "I${user.id}", "share_url" to "${data["share_url"].asString}?invite=I${user.id}",
                "title" to "Quavoria", "describe" to "Cover private things in your photos and videos"))
        }
        route("GET", "private/invite/record") {
            val day = SimpleDateFormat("yyyy-MM-dd HH:mm")
            mapOf("result" to user.invited.map { mapOf("create_time" to day.format(Date(it)), "free_permission_str" to "") },
                "free_use_month_str" to "0", "user_num_str" to user.invited.size.toString())
        }
        route("POST", "private/user/invite") {
            record("invite_email")
            mapOf("params" to mapOf("placard_url" to file("placard_${user.id}.png")), "message" to "Invitation ready")
        }
        route("POST", "private/invite_code/exchanege") {
            val code = str("code").orEmpty()
            if (user.inviteCode != null) throw ApiError(400, "An invitation code was already used")
            val inviter = users.values.firstOrNull { "I${it.id}" == code && it != user } ?: throw ApiError(404, "Invitation code $code not found")
            user.inviteCode = code
            inviter.invited += System.currentTimeMillis()
            mapOf("message" to "Invitation code accepted", "pop_message" to null)
        }
    }

    /** A task answers "in progress" on its first polls, one per step, and its result after them. */
    private fun poll(user: User, id: String?): Any {
        val task = tasks[id]?.takeIf { it.owner == user.id } ?: throw ApiError(404, "Task $id not found")
        if (task.polls < task.steps) return task.pending(task.polls++)
        return task.result ?: task.work().also { task.result = it }
    }
}
