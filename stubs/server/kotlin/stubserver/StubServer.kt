// Stand-in for the app's backend and update server (not reachable): serves /api/mina/... on
// 127.0.0.1 with in-memory state loaded from stubs/server/seed.json (system property stub.seed).
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

class Reg(val id: Long = 0, val name: String = "", val cities: List<Reg>? = null, val areas: List<Reg>? = null,
          val lat: Double = 0.0, val lng: Double = 0.0)
class Named(val id: Int = 0, val name: String = "")
class Merchant(val id: Long = 0, val name: String = "", val mobile: String = "", val praise: String = "", val star: Int = 0)
class User(val avatar: String = "", val id: Long = 0, val mobile: String = "", val name: String = "")
class Prize(val id: Int = 0, val name: String = "", val img: String = "", val weight: Int = 1, val lose: Boolean = false)
class Place(val province_id: Long = 0, val city_id: Long = 0, val area_id: Long = 0, val address_info: String? = null)
class Offer(val id: Long = 0, val merchant: Long = 0, val money: String = "0", val transport_time: String = "",
            val transport_ways: List<Int>? = null, val services: List<Int>? = null, val others: List<String>? = null)
class Draw(val prize: Prize, val created_at: String, val sign: String)

class Ord(
    var id: Long = 0, var sn: String = "", var user: Long = 0, var type: Int = 0, var status: Int = 0,
    var created_at: String = "", var origin: Place? = null, var target: Place? = null,
    var contact_name: String? = null, var contact_mobile: String? = null, var pet_type: Int = 0,
    var pet_name: String? = null, var pet_age: Int = 0, var pet_weight: Int = 0, var pet_num: Int = 0,
    var is_sterilization: Int = 0, var is_vaccines: Int = 0, var is_chip: Int = 0, var remark: String? = null,
    var transport_at: String? = null, var transport_ways: List<Int>? = null, var services: List<Int>? = null,
    var offer_id: Long = 0, var offers: MutableList<Offer>? = null,
    var star: Int = 0, var is_satisfied: Int = 0, var content: String? = null
)

class Seed(
    val version: JsonObject? = null, val deposit_rate: Double = 0.2, val avatar: String = "",
    val pay: Map<String, String> = mapOf(), val regions: List<Reg> = listOf(), val pet_types: List<Named> = listOf(),
    val transport_ways: List<Named> = listOf(), val services: List<Named> = listOf(),
    val banners: List<JsonObject> = listOf(), val prizes: List<Prize> = listOf(),
    val merchants: List<Merchant> = listOf(), val users: MutableList<User> = mutableListOf(),
    val orders: MutableList<Ord> = mutableListOf()
)

class Fail(val code: Int, message: String) : Exception(message)

class StubServer(port: Int = 0) {
    private val wanted = port
    private lateinit var server: HttpServer
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val rnd = Random()
    private val s: Seed = gson.fromJson(File(System.getProperty("stub.seed") ?: "stubs/server/seed.json")
        .readText(), Seed::class.java)
    private val pending = HashMap<String, String>()
    private val sent = HashMap<String, String>()
    private val tokens = HashMap<String, User>()
    private val devices = HashMap<String, String>()
    private val draws = HashMap<Long, Draw>()

    // Mine rows and MyOrderListActivity tabs: 1 waiting for offers, 2 waiting to pay,
    // 3 waiting to be rated, 5 closed (completed or cancelled); 0 is every order.
    private val tabs = mapOf(1 to setOf(0), 2 to setOf(1), 3 to setOf(3), 5 to setOf(4, 5))

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    fun start(): StubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", wanted), 0)
        server.createContext("/api/mina/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** While true every request is answered 503, as during an outage. */
    @Volatile
    var down = false

    @Synchronized
    fun lastCaptcha(mobile: String): String? = sent[mobile]

    @Synchronized
    private fun handle(ex: HttpExchange) {
        if (down) {
            ex.sendResponseHeaders(503, -1)
            ex.close()
            return
        }
        val path = ex.requestURI.path.removePrefix("/api/mina/").trim('/')
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        var status = 200
        val answer: Any? = try {
            val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
            val user = ex.requestHeaders["Authorization"].orEmpty()
                .firstNotNullOfOrNull { tokens[it.removePrefix("Bearer").trim()] }
            route("${ex.requestMethod} $path", q, body, user)
        } catch (e: Fail) {
            if (e.code == 404) status = 404
            mapOf("code" to e.code, "message" to e.message)
        } catch (e: Exception) {
            mapOf("code" to 400, "message" to "请求有误: $e")
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(vararg p: Pair<String, Any?>) = linkedMapOf("code" to 0, *p)
    private fun now(f: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(f, Locale.US).format(Date())
    private fun need(u: User?) = u ?: throw Fail(401, "请先登录")
    private fun str(b: JsonObject, k: String) = b[k]?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun page(q: Map<String, String>) = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    private fun paged(l: List<Ord>, p: Int) = l.sortedWith(compareBy<Ord>({ it.created_at }, { it.id })).reversed()
        .drop((p - 1) * 10).take(10)
    private fun names(ids: List<Int>?, from: List<Named>) = ids.orEmpty().mapNotNull { i -> from.find { it.id == i }?.name }
    private fun merchant(o: Offer) = s.merchants.find { it.id == o.merchant } ?: Merchant()
    private fun accepted(o: Ord) = o.offers.orEmpty().find { it.id == o.offer_id }
    private fun md5(t: String) = MessageDigest.getInstance("MD5").digest(t.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun own(u: User, id: Long) = s.orders.find { it.id == id && it.user == u.id } ?: throw Fail(1, "订单不存在")

    private fun offered(u: User, id: Long?) =
        s.orders.find { o -> o.user == u.id && o.offers.orEmpty().any { it.id == id } } ?: throw Fail(1, "报价不存在")

    private fun place(p: Place?): String {
        val city = s.regions.find { it.id == p?.province_id }?.cities?.find { it.id == p?.city_id }
        return if (city == null) p?.address_info ?: "" else city.name + (city.areas?.find { it.id == p?.area_id }?.name ?: "")
    }

    private fun deposit(o: Offer) = String.format(Locale.US, "%.2f", o.money.toDouble() * s.deposit_rate)

    private fun myOrder(o: Ord): Map<String, Any?> {
        val m = accepted(o)?.let { merchant(it) }
        return mapOf("business_mobile" to (m?.mobile ?: ""), "created_at" to o.created_at, "id" to o.id,
            "offer_id" to o.offer_id, "origin" to place(o.origin), "sn" to o.sn, "status" to o.status,
            "target" to place(o.target), "business_name" to (m?.name ?: ""), "business_praise" to (m?.praise ?: ""),
            "type" to o.type)
    }

    private fun offer(o: Offer): Map<String, Any?> {
        val m = merchant(o)
        return mapOf("business_mobile" to m.mobile, "business_name" to m.name, "business_praise" to m.praise,
            "business_star" to m.star, "id" to o.id, "money" to o.money, "others" to o.others.orEmpty(),
            "services" to names(o.services, s.services), "transport_time" to o.transport_time,
            "transport_ways" to names(o.transport_ways, s.transport_ways))
    }

    private fun payable(u: User, b: JsonObject): Pair<Ord, Offer> {
        val o = own(u, str(b, "order_id").toLongOrNull() ?: throw Fail(1, "订单号有误"))
        if (o.status != 1) throw Fail(1, "订单不是待支付状态")
        return o to (accepted(o) ?: throw Fail(1, "订单尚未确认报价"))
    }

    private fun route(key: String, q: Map<String, String>, b: JsonObject, user: User?): Any? = when (key) {
        "GET banners" -> ok("banners" to s.banners)
        "GET cache/pet_types" -> ok("types" to s.pet_types)
        "GET cache/transport_ways" -> ok("transport_ways" to s.transport_ways)
        "GET cache/services" -> ok("services" to s.services)
        "GET cache/regions" -> ok("regions" to s.regions.map { p ->
            mapOf("cities" to p.cities.orEmpty().map { c ->
                mapOf("areas" to c.areas.orEmpty().map { mapOf("id" to it.id, "name" to it.name) },
                    "id" to c.id, "name" to c.name)
            }, "id" to p.id, "name" to p.name)
        })
        "GET devices/check_version" -> ok("version" to s.version)
        "POST devices" -> {
            if (str(b, "token").isEmpty()) throw Fail(1, "缺少设备标识")
            devices[str(b, "token")] = str(b, "type")
            ok()
        }
        "POST account/send_sms" -> {
            val mobile = str(b, "mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) throw Fail(1, "手机号格式不正确")
            val code = String.format("%06d", rnd.nextInt(1000000))
            pending[mobile] = code
            sent[mobile] = code
            println("[sms] $mobile: $code")
            ok("captcha" to code, "message" to "验证码已发送")
        }
        "POST account/captcha" -> {
            val mobile = str(b, "mobile")
            if (pending[mobile] == null || pending[mobile] != str(b, "code")) throw Fail(1, "验证码错误")
            pending.remove(mobile)
            val u = s.users.find { it.mobile == mobile } ?: User(s.avatar, (s.users.maxOfOrNull { it.id } ?: 0) + 1,
                mobile, "用户" + mobile.takeLast(4)).also { s.users.add(it) }
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = u
            ok("access_token" to token, "user" to u, "message" to "登录成功")
        }
        "GET common/reverse_geocoding" -> {
            val lat = q["latitude"]?.toDoubleOrNull() ?: throw Fail(1, "坐标有误")
            val lng = q["longitude"]?.toDoubleOrNull() ?: throw Fail(1, "坐标有误")
            val k = Math.cos(Math.toRadians(lat))
            val best = s.regions.flatMap { p -> p.cities.orEmpty().flatMap { c -> c.areas.orEmpty().map { Triple(p, c, it) } } }
                .minByOrNull { (_, _, a) -> Math.pow(a.lat - lat, 2.0) + Math.pow((a.lng - lng) * k, 2.0) }
                ?: throw Fail(1, "无地区数据")
            ok("area" to best.third.name, "city" to best.second.name, "province" to best.first.name)
        }
        "POST orders" -> {
            val u = need(user)
            val o = gson.fromJson(b, Ord::class.java)
            if (o.type != 1 && o.type != 2) throw Fail(1, "订单类型有误")
            if (s.pet_types.none { it.id == o.pet_type }) throw Fail(1, "请选择宠物类型")
            if (names(o.transport_ways, s.transport_ways).size != o.transport_ways.orEmpty().size ||
                names(o.services, s.services).size != o.services.orEmpty().size) throw Fail(1, "运输方式或服务有误")
            o.id = (s.orders.maxOfOrNull { it.id } ?: 0) + 1
            o.sn = "PT" + now("yyyyMMddHHmmss") + o.id
            o.created_at = now()
            o.user = u.id
            o.status = 0
            o.offer_id = 0
            o.offers = mutableListOf()
            s.orders.add(o)
            ok("message" to "发布成功", "order_id" to o.id)
        }
        "GET orders" -> {
            val u = need(user)
            val tab = q["status"]?.toIntOrNull() ?: 0
            if (tab != 0 && tab !in tabs) throw Fail(1, "状态有误")
            val mine = s.orders.filter { it.user == u.id && (tab == 0 || it.status in tabs[tab]!!) }
            ok("orders" to paged(mine, page(q)).map { myOrder(it) })
        }
        "GET home/orders" -> {
            val mobile = q["mobile"].orEmpty()
            ok("data" to paged(s.orders, page(q)).map { o ->
                mapOf("created_at" to o.created_at, "id" to o.id,
                    "is_self" to (mobile.isNotEmpty() && s.users.find { it.id == o.user }?.mobile == mobile),
                    "origin" to place(o.origin), "pet_type" to names(listOf(o.pet_type), s.pet_types).firstOrNull().orEmpty(),
                    "target" to place(o.target), "type" to o.type)
            })
        }
        "POST orders/detail" -> {
            val id = (q["id"] ?: str(b, "id")).toLongOrNull()
            val o = s.orders.find { it.id == id } ?: throw Fail(1, "订单不存在")
            val self = user?.id == o.user
            ok("order" to mapOf("contact_mobile" to o.contact_mobile.orEmpty(), "contact_name" to o.contact_name.orEmpty(),
                "created_at" to o.created_at, "id" to o.id, "is_chip" to o.is_chip, "is_self" to self,
                "is_sterilization" to o.is_sterilization, "is_vaccines" to o.is_vaccines, "origin" to place(o.origin),
                "pet_age" to o.pet_age, "pet_name" to o.pet_name.orEmpty(), "pet_num" to o.pet_num,
                "pet_type" to names(listOf(o.pet_type), s.pet_types).firstOrNull().orEmpty(), "pet_weight" to o.pet_weight,
                "sn" to o.sn, "target" to place(o.target), "transport_at" to o.transport_at.orEmpty(),
                "transport_ways" to names(o.transport_ways, s.transport_ways), "services" to names(o.services, s.services),
                "remark" to o.remark.orEmpty(), "status" to o.status,
                "offers" to o.offers.orEmpty().filter { self }.map { offer(it) }))
        }
        "GET orders/info" -> {
            val u = need(user)
            val id = q["offer_id"]?.toLongOrNull()
            val o = offered(u, id)
            val f = accepted(o)?.takeIf { it.id == id } ?: throw Fail(1, "该报价尚未确认")
            val m = merchant(f)
            ok("data" to mapOf("amount" to deposit(f), "business_name" to m.name, "business_praise" to m.praise,
                "id" to f.id, "money" to f.money, "services" to names(f.services, s.services), "sn" to o.sn,
                "transport_ways" to names(f.transport_ways, s.transport_ways)), "message" to "ok")
        }
        "POST orders/accept" -> {
            val u = need(user)
            val id = str(b, "offer_id").toLongOrNull()
            val o = offered(u, id)
            if (o.status != 0) throw Fail(1, "订单已确认报价")
            o.status = 1
            o.offer_id = id!!
            ok("message" to "已确认报价", "order_id" to o.id, "offer_id" to id)
        }
        "POST orders/valuation" -> {
            val u = need(user)
            val o = own(u, str(b, "order_id").toLongOrNull() ?: 0)
            val star = str(b, "star").toIntOrNull() ?: 0
            val sat = str(b, "is_satisfied").toIntOrNull() ?: -1
            if (o.status != 3) throw Fail(1, "订单不是待评价状态")
            if (star !in 1..5 || sat !in 0..1) throw Fail(1, "请完成星级和满意度评价")
            o.star = star
            o.is_satisfied = sat
            o.content = str(b, "content")
            o.status = 4
            ok()
        }
        "GET home/base" -> {
            val u = user ?: s.users.find { it.mobile == q["mobile"] } ?: throw Fail(401, "请先登录")
            val st = s.orders.filter { it.user == u.id }.map { it.status }
            ok("wait_offer" to (0 in st), "wait_pay" to (1 in st), "wait_valuation" to (3 in st))
        }
        "GET home/prizes" -> ok("prizes" to s.prizes.map { mapOf("id" to it.id, "img" to it.img, "name" to it.name) })
        "GET home/index" -> ok("is_draw" to (need(user).id !in draws))
        "POST home/draw" -> {
            val u = need(user)
            if (u.id in draws) throw Fail(1, "您已经抽过奖了")
            var r = rnd.nextInt(s.prizes.sumOf { it.weight }.coerceAtLeast(1))
            val p = s.prizes.first { r -= it.weight; r < 0 }
            draws[u.id] = Draw(p, now(), String.format("%08d", rnd.nextInt(100000000)))
            ok("prize" to mapOf("id" to p.id, "name" to p.name))
        }
        "GET home/my_prize" -> ok("prize" to draws[need(user).id]?.let {
            mapOf("created_at" to it.created_at, "prize_id" to it.prize.id, "prize_name" to it.prize.name,
                "sign" to it.sign, "prize_img" to it.prize.img, "is_lose" to it.prize.lose)
        })
        "POST payment/app_alipay" -> {
            val (o, f) = payable(need(user), b)
            // Alipay's app payment signs with RSA or RSA2 and the merchant's private key, but this
            // stub signs with MD5 over the sorted raw parameters plus a shared key.
            val p = sortedMapOf("app_id" to s.pay["alipay_app_id"].orEmpty(), "charset" to "utf-8",
                "biz_content" to gson.toJson(mapOf("out_trade_no" to o.sn, "total_amount" to deposit(f),
                    "subject" to "宠物托运定金")),
                "method" to "alipay.trade.app.pay", "sign_type" to "MD5", "timestamp" to now(), "version" to "1.0")
            val raw = p.entries.joinToString("&") { "${it.key}=${it.value}" }
            ok("info" to p.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" } +
                "&sign=" + md5(raw + s.pay["key"]), "message" to "ok")
        }
        "POST payment/app_wechat" -> {
            val (o, f) = payable(need(user), b)
            // WeChat Pay issues the prepayid through its unified-order API, but this stub derives
            // it from the order number and deposit.
            val p = sortedMapOf("appid" to s.pay["wx_appid"].orEmpty(), "partnerid" to s.pay["wx_partnerid"].orEmpty(),
                "prepayid" to "wx" + md5(o.sn + deposit(f)).take(28), "noncestr" to md5(UUID.randomUUID().toString()).take(16),
                "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay")
            p["sign"] = md5(p.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + s.pay["key"]).uppercase()
            ok("message" to "ok", "config" to p)
        }
        else -> throw Fail(404, "未知接口: $key")
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    println("stub server on ${server.url}")
}
