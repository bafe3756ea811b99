// Stand-in for the app's servers (local backend in stubs/server). One HTTP server on the JDK's
// com.sun.net.httpserver replaces the nine services the app calls (auth, account, profile, job, file,
// ops-event, place, analytics and Algolia search). Requests reach it through the JVM HTTP proxy
// setting and it routes them by Host header. State is in memory and starts from seed.json.
package com.mellevo.stubs.server

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class Account(val id: String, val email: String?, val password: String?, val locale: String)
/**
 * A bookmark as the bookmark routes list it: the job id and the ISO date string it was created
 * with.
 */
data class Dated(val jobId: String, val createdDate: String)
/**
 * One posted job application; profileId is null for an anonymous applicant who sends none, and
 * fileId is null without a CV.
 */
data class Application(
    val jobId: String, val profileId: String?, val profileLocale: String?, val email: String?, val mobile: String?,
    val fileId: String?, val message: String?, val source: String?, val createdDate: String
)
/**
 * Moves from pre-upload, to bytes set by a content PUT, to confirmed by the success call; only
 * confirmed files can be read back or referenced, and a confirmed file refuses further PUTs.
 */
class StoredFile(val id: String, val contentType: String, val extension: String, val public: Boolean) {
    /**
     * Null until the content PUT; the success call refuses to confirm while it is still null.
     */
    var bytes: ByteArray? = null
    /**
     * The Content-Type header of the PUT; the content GET prefers it over the declared
     * contentType.
     */
    var uploadedType: String? = null
    var confirmed = false
}
/**
 * body is the whole participation request as received.
 */
data class Participation(val id: String, val eventId: String, val body: JsonObject)
/**
 * expiration is in epoch seconds; the login-token route always sets reusable to false.
 */
data class LoginToken(val id: String, val accountId: String, val expiration: Long, val reusable: Boolean)
/**
 * expiresAt is in epoch milliseconds; expireTokens sets it to 0 so that authenticate rejects the
 * token.
 */
private class Token(val accountId: String, var expiresAt: Long)
/**
 * A null body is sent with no Content-Type and no content.
 */
private class Reply(val status: Int, val body: ByteArray? = null, val type: String = "application/json")

/** The request as the routes see it; `path` is matched whole against each route's pattern. */
private class Call(val method: String, val host: String, val path: String, val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
    /**
     * Lazy, so routes that never read a JSON body (the file PUT, analytics) don't fail when the
     * body is empty or not JSON.
     */
    val json: JsonObject by lazy { parse(String(body, Charsets.UTF_8)).asObject() }
    /**
     * Gives the capture groups, or an empty list for a pattern without groups, when both the
     * method and the whole path match; otherwise null. For example, PATCH /api/profiles/u-1
     * against "/api/profiles/([^/]+)" gives [u-1], which routes destructure.
     */
    fun match(method: String, pattern: String): List<String>? =
        if (method == this.method) Regex(pattern).matchEntire(path)?.groupValues?.drop(1) else null
}

open class Backend(private val seedFile: File) {

    /**
     * Maps the lower-cased Host to a service name; any other host gets a 404, and fail accepts
     * only these names.
     */
    private val hosts = mapOf(
        "auth.company-local.example" to "auth", "account.api.local.example" to "account",
        "profile-api.acme-local.example" to "profile", "job-api.local.example" to "job",
        "file.acme-local.example" to "file", "ops-event.api.acme-local.example" to "ops-event",
        "place.acme-local.example" to "place", "a.company-local.example" to "analytics",
        "algolia-local.example" to "algolia"
    )
    /**
     * Event times are built from local days and hours in this zone, so their offset follows its
     * daylight saving.
     */
    private val paris = ZoneId.of("Europe/Paris")

    /**
     * Keyed by account id, which is also the profile id: own() in the profile routes compares the
     * two.
     */
    private val accounts = linkedMapOf<String, Account>()
    private val profiles = mutableMapOf<String, JsonObject>()
    /**
     * Keyed by profile id; each list keeps the order in which bookmarks were added.
     */
    private val bookmarks = mutableMapOf<String, MutableList<Dated>>()
    private val applications = mutableListOf<Application>()
    private val files = linkedMapOf<String, StoredFile>()
    private val participations = mutableListOf<Participation>()
    private val hits = mutableListOf<JsonObject>()
    private val lostPasswords = mutableListOf<String>()
    private val loginTokens = mutableListOf<LoginToken>()
    /**
     * Access token to its account and expiry.
     */
    private val tokens = mutableMapOf<String, Token>()
    /**
     * Refresh token to account id; these never expire, and only expireTokens(true) or reset drops
     * them.
     */
    private val refreshTokens = mutableMapOf<String, String>()
    /**
     * Filled by social-connect, so a later connect with the same token reaches the same account.
     */
    private val social = mutableMapOf<String, String>() // social token -> account id
    private val socialEmails = mutableMapOf<String, String?>() // social token -> the e-mail a test registered
    /**
     * Service name to the status that route answers before looking at any path.
     */
    private val failing = mutableMapOf<String, Int>()
    private var cities = listOf<JsonObject>()
    private var contracts = listOf<JsonObject>()
    private var jobs = linkedMapOf<String, JsonObject>()
    private var events = linkedMapOf<String, JsonObject>()
    /**
     * Index name from the seed's algolia.indexes, mapped to the job or event records.
     */
    private var indexes = mapOf<String, SearchIndex>()
    /**
     * Holds the application id and API key checked by the Algolia route, and the index names.
     */
    private var algolia = obj()

    /** Lifetime of the access tokens issued from now on; refresh tokens last until a test expires them. */
    @Volatile var tokenLifetimeMillis = DEFAULT_TOKEN_LIFETIME

    init { reset() }

    // ---- State for tests and the hooks they need ----

    /** Drops every change and loads seed.json again, with its relative dates counted from now. */
    @Synchronized fun reset() {
        listOf(accounts, profiles, bookmarks, files, tokens, refreshTokens, social, socialEmails, failing).forEach { it.clear() }
        listOf(applications, participations, hits, lostPasswords, loginTokens).forEach { it.clear() }
        tokenLifetimeMillis = DEFAULT_TOKEN_LIFETIME
        val seed = parse(seedFile.readText()).asObject("seed")
        // One instant for all relative dates, so jobs and events of one reset agree with each
        // other.
        val now = Instant.now()
        cities = seed.getArray("cities").map { it.asObject("city") }
        contracts = seed.getArray("contracts").map { it.asObject("contract") }
        // Keyed by each job's id, in seed order; a repeated id keeps the later job.
        jobs = seed.getArray("jobs").map { expandJob(it.asObject("job"), now) }.associateByTo(linkedMapOf()) { it.required("id") }
        events = seed.getArray("events").map { expandEvent(it.asObject("event"), now) }.associateByTo(linkedMapOf()) { it.required("id") }
        for (a in seed.getArray("accounts").map { it.asObject("account") }) {
            val account = Account(a.required("id"), a.required("email"), a.required("password"), a.required("locale"))
            accounts[account.id] = account
            val profile = a.getObject("profile")
            // The seed profile's location is a city id, replaced here by that city's location
            // object; id and email always come from the account.
            profiles[account.id] = profile.merged(mapOf("id" to str(account.id), "email" to str(account.email), "location" to city(profile.required("location"))))
        }
        algolia = seed.getObject("algolia")
        // Job records are newest first, with createdDate compared as text.
        val jobRecords = jobs.values.sortedByDescending { it.text("createdDate") }.map { record(it, null) }
        // Event records carry their start as epoch seconds in "date" and are ordered from the
        // earliest start.
        val eventRecords = events.values.map { record(it, parseDate(it.required("scheduleStart"), "scheduleStart").epochSecond) }.sortedBy { it.text("date")!!.toLong() }
        // The attributes each kind of index searches.
        val kinds = mapOf(
            "jobs" to SearchIndex(jobRecords, listOf("title", "company.name", "skills", "location.city", "contract.titleShort")),
            "events" to SearchIndex(eventRecords, listOf("name", "location.city", "fullJobs.name"))
        )
        // Each index named in the seed must map to "jobs" or "events"; getValue throws on any
        // other kind, so the reset fails.
        indexes = algolia.getObject("indexes").mapValues { kinds.getValue((it.value as JsonPrimitive).content) }
    }

    /**
     * Each accessor returns a list copied under the lock; the StoredFile objects inside are still
     * the live ones.
     */
    @Synchronized fun accounts(): List<Account> = accounts.values.toList()
    @Synchronized fun profile(profileId: String): JsonObject? = profiles[profileId]
    @Synchronized fun bookmarks(profileId: String): List<Dated> = bookmarks[profileId].orEmpty().toList()
    @Synchronized fun applications(): List<Application> = applications.toList()
    @Synchronized fun files(): List<StoredFile> = files.values.toList()
    @Synchronized fun participations(): List<Participation> = participations.toList()
    @Synchronized fun analyticsHits(): List<JsonObject> = hits.toList()
    @Synchronized fun lostPasswordRequests(): List<String> = lostPasswords.toList()
    @Synchronized fun loginTokens(): List<LoginToken> = loginTokens.toList()

    /** Every access token issued so far expires; with refreshTokensToo, no refresh succeeds either. */
    @Synchronized fun expireTokens(refreshTokensToo: Boolean = false) {
        // Tokens issued after this get a fresh lifetime again.
        tokens.values.forEach { it.expiresAt = 0 }
        if (refreshTokensToo) refreshTokens.clear()
    }

    /**
     * What the social sign-in stand-ins' token stands for: the account with that e-mail if there is one,
     * else the first social-connect with the token creates an account holding only that e-mail.
     */
    @Synchronized fun registerSocialToken(token: String, email: String?) {
        // Only records the e-mail; the lookup or account creation happens at social-connect. Once
        // a connect has linked the token, that link wins and a newly registered e-mail is ignored.
        socialEmails[token] = email
    }

    /** Until the next reset, every call to the service ("auth", "profile", "algolia", ...) answers this status. */
    @Synchronized fun fail(service: String, status: Int = 503) {
        // An unknown name throws IllegalArgumentException at once, instead of never matching a
        // request.
        require(service in hosts.values) { "Unknown service $service" }
        failing[service] = status
    }

    /** Starts serving on 127.0.0.1 (port 0 picks a free one). */
    fun listen(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val uri = ex.requestURI
            // Drops the port and lower-cases the host, so "Job-API.local.example:8080" becomes
            // "job-api.local.example". The URI's host is the fallback for an absolute request URI
            // sent without a Host header.
            val host = (ex.requestHeaders.getFirst("Host") ?: uri.host ?: "").substringBefore(':').toLowerCase()
            // Decodes each pair; a parameter without '=' gets "", and a repeated name keeps its
            // last value. For example, "ids=a%2Cb&x" gives ids="a,b" and x="".
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            // The body is read in full before the lock is taken.
            val call = Call(ex.requestMethod, host, uri.path, query, ex.requestHeaders, ex.requestBody.readBytes())
            // Requests and test hooks never interleave, since both hold the Backend's lock.
            synchronized(this) { route(call) }
        } catch (e: HttpError) {
            failure(e.status, e.message)
        } catch (e: Exception) {
            failure(500, e.toString())
        }
        if (reply.body != null) ex.responseHeaders.add("Content-Type", reply.type)
        // A length of -1 means no body, for null or empty bodies alike (for example the 204 of
        // done); a positive length fixes the number of bytes sent.
        ex.sendResponseHeaders(reply.status, reply.body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        reply.body?.let { ex.responseBody.write(it) }
        // Closing ends the exchange, which the client needs even when there is no body.
        ex.close()
    }

    private fun route(c: Call): Reply {
        val service = hosts[c.host] ?: throw HttpError(404, "No service at host '${c.host}'")
        // Checked before any path, so a failing service answers every route, including unknown
        // ones, with that status.
        failing[service]?.let { throw HttpError(it, "The $service service is unavailable") }
        // Every value of hosts other than the eight named cases is "algolia", so else reaches only
        // that service.
        return when (service) {
            "auth" -> auth(c)
            "account" -> account(c)
            "profile" -> profile(c)
            "job" -> job(c)
            "file" -> file(c)
            "ops-event" -> opsEvent(c)
            "place" -> place(c)
            "analytics" -> analytics(c)
            else -> algolia(c)
        } ?: throw HttpError(404, "No route for ${c.method} ${c.path} on $service")
    }

    private fun ok(body: JsonElement) = Reply(200, body.toString().toByteArray(Charsets.UTF_8))
    /**
     * 204 with no body, shared by every route that returns nothing.
     */
    private val done = Reply(204)
    private fun failure(status: Int, message: String?) = Reply(status, obj("status" to num(status), "message" to str(message)).toString().toByteArray())
    /**
     * The prefix plus the first 8 characters of a random UUID, in the form "u-1a2b3c4d".
     */
    private fun newId(prefix: String) = "$prefix-${UUID.randomUUID().toString().substring(0, 8)}"

    // ---- auth ----

    private fun issue(accountId: String): JsonObject {
        // Appends 8 more random characters, so an access or refresh token is longer than an id
        // made by newId.
        val token = newId("tok") + UUID.randomUUID().toString().substring(0, 8)
        val refresh = newId("ref") + UUID.randomUUID().toString().substring(0, 8)
        tokens[token] = Token(accountId, System.currentTimeMillis() + tokenLifetimeMillis)
        refreshTokens[refresh] = accountId
        return obj("token" to str(token), "refreshToken" to str(refresh))
    }

    /** The account of the bearer token; a 401 when it is missing, unknown or expired. */
    private fun authenticate(c: Call): Account {
        val header = c.headers.getFirst("Authorization") ?: throw HttpError(401, "JWT Token not found")
        // Strips a "Bearer " prefix; a header without it is looked up as it stands.
        val token = tokens[header.removePrefix("Bearer ").trim()] ?: throw HttpError(401, "Invalid JWT Token")
        if (token.expiresAt <= System.currentTimeMillis()) throw HttpError(401, "Expired JWT Token")
        return accounts[token.accountId] ?: throw HttpError(401, "Invalid JWT Token")
    }

    /** Calls the app sends without a bearer are served; a bearer that is sent must be valid. */
    private fun optionalAccount(c: Call): Account? = c.headers.getFirst("Authorization")?.let { authenticate(c) }

    /**
     * Compares case-insensitively against the trimmed argument; stored e-mails are compared as
     * stored, and an account with a null e-mail never matches.
     */
    private fun accountByEmail(email: String) = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun auth(c: Call): Reply? {
        c.match("POST", "/auth")?.let {
            val account = accountByEmail(c.json.required("username"))
            // An unknown e-mail and a social account without a password both get the same 403.
            if (account?.password == null || account.password != c.json.required("password")) throw HttpError(403, "Bad credentials")
            return ok(issue(account.id))
        }
        c.match("POST", "/v1/jwt/refresh")?.let {
            val refresh = c.json.required("refreshToken")
            // Only the pairing of refresh and access token is compared, not the access token's
            // expiry, so an expired token can still be refreshed. The old tokens stay valid after
            // a refresh.
            val accountId = refreshTokens[refresh]
            // Like the auth service, a refresh token stays valid for calls that refresh with it at once.
            if (accountId == null || tokens[c.json.required("token")]?.accountId != accountId) throw HttpError(401, "Invalid refresh token")
            return ok(issue(accountId))
        }
        c.match("POST", "/v1/user/lost-password")?.let {
            // Recorded, with a 204, whether or not an account has that e-mail.
            lostPasswords += c.json.required("email")
            return done
        }
        c.match("GET", "/v1/auth/login-token")?.let {
            val account = authenticate(c)
            // Seconds, 60 by default; at epoch second 1000 with duration=300, the expiration is
            // 1300.
            val duration = c.query["duration"]?.let { it.toLongOrNull() ?: throw HttpError(400, "duration must be a number of seconds") } ?: 60
            val token = LoginToken(newId("lt"), account.id, Instant.now().epochSecond + duration, false)
            loginTokens += token
            return ok(obj("id" to str(token.id), "expiration" to num(token.expiration), "reusable" to bool(token.reusable)))
        }
        return null
    }

    // ---- account ----

    private fun account(c: Call): Reply? {
        c.match("POST", "/v1/account/jobs")?.let {
            val b = c.json
            val email = b.required("username")
            // The only format check is the presence of '@'.
            if (!email.contains('@')) throw HttpError(400, "username must be an e-mail address")
            if (accountByEmail(email) != null) throw HttpError(409, "An account already exists for $email")
            // The birthday is stored normalised to ISO form.
            val birthday = iso(parseDate(b.required("dateBirthday"), "dateBirthday"))
            val account = Account(newId("u"), email.trim(), b.required("password"), b.required("locale"))
            accounts[account.id] = account
            profiles[account.id] = obj(
                "id" to str(account.id), "email" to str(account.email), "firstName" to str(b.required("firstName")),
                "lastName" to str(b.required("lastName")), "dateBirthday" to str(birthday)
            )
            // Returns the token pair at the top level, whereas social-connect wraps it in
            // "tokens".
            return ok(issue(account.id))
        }
        c.match("POST", "/v1/account/jobs/social-connect/(facebook|google)")?.let { (network) ->
            val token = c.json.required(if (network == "facebook") "accessToken" else "authCode")
            val email = socialEmails[token]
            // Lookup order: the account this token was linked to, then the account with the
            // registered e-mail, then a new account. The new one has that e-mail (null if none was
            // registered) and no password, so /auth always refuses it, and its locale defaults to
            // fr_FR.
            val account = social[token]?.let { accounts[it] } ?: email?.let(::accountByEmail)
                ?: Account(newId("u"), email, null, c.json.text("locale") ?: "fr_FR").also {
                    accounts[it.id] = it
                    profiles[it.id] = obj("id" to str(it.id), "email" to str(email))
                }
            social[token] = account.id
            return ok(obj("tokens" to issue(account.id)))
        }
        return null
    }

    // ---- profile ----

    private fun profile(c: Call): Reply? {
        // Runs before any path is matched, so even an unknown profile path without a valid bearer
        // answers 401, not 404.
        val account = authenticate(c)
        fun own(profileId: String): String {
            if (profileId == account.id) return profileId
            // 403 when the profile belongs to someone else, 404 when there is no such profile.
            throw HttpError(if (profileId in profiles) 403 else 404, "Profile $profileId is not yours")
        }
        // getValue cannot miss: every account is created together with its profile.
        c.match("GET", "/api/me")?.let { return ok(profiles.getValue(account.id)) }
        c.match("PATCH", "/api/profiles/([^/]+)")?.let { (id) ->
            own(id)
            // A null or missing field leaves the stored value unchanged.
            val changes = c.json.filterKeys { it in PROFILE_FIELDS }.filterValues { !it.isNull }.toMutableMap()
            for (key in listOf("dateBirthday", "firstConnectionFinishedDate")) {
                // Dates are re-parsed from the request and stored in ISO form.
                changes[key]?.let { changes[key] = str(iso(parseDate(c.json.required(key), key))) }
            }
            changes["email"]?.let {
                val email = c.json.required("email")
                // A change to the caller's own address, such as a case change, is allowed; an
                // address held by another account gives 409.
                if (accountByEmail(email)?.let { other -> other.id != id } == true) throw HttpError(409, "An account already exists for $email")
                // The account's e-mail changes too, so /auth then needs the new address.
                accounts[id] = account.copy(email = email)
            }
            profiles[id] = profiles.getValue(id).merged(changes)
            return done
        }
        c.match("GET", "/api/profiles/([^/]+)/job-bookmarks")?.let { (id) ->
            return ok(arr(bookmarks[own(id)].orEmpty().map { obj("jobId" to str(it.jobId), "createdDate" to str(it.createdDate)) }))
        }
        c.match("POST", "/api/profiles/([^/]+)/job-bookmarks")?.let { (id) ->
            val jobId = c.json.required("jobId")
            // Checked before own(id), so an unknown job gives 404 even on another user's profile.
            if (jobId !in jobs) throw HttpError(404, "No job $jobId")
            val created = c.json.text("createdDate")?.let { iso(parseDate(it, "createdDate")) } ?: iso(Instant.now())
            val list = bookmarks.getOrPut(own(id)) { mutableListOf() }
            // A second bookmark of the same job is ignored and keeps its first date.
            if (list.none { it.jobId == jobId }) list += Dated(jobId, created)
            return done
        }
        c.match("DELETE", "/api/profiles/([^/]+)/job-bookmarks/([^/]+)")?.let { (id, jobId) ->
            bookmarks[own(id)]?.removeAll { it.jobId == jobId }
            return done
        }
        c.match("GET", "/api/profiles/([^/]+)/locale")?.let { (id) ->
            return ok(obj("locale" to str(accounts.getValue(own(id)).locale)))
        }
        c.match("GET", "/api/profiles/([^/]+)/job-applications")?.let { (id) ->
            own(id)
            // Only applications sent with this profile id are listed; anonymous ones never appear.
            return ok(arr(applications.filter { it.profileId == id }.map { obj("jobId" to str(it.jobId), "createdDate" to str(it.createdDate)) }))
        }
        return null
    }

    // ---- job ----

    private fun contract(id: String, locale: String?): JsonObject {
        val c = contracts.firstOrNull { it.text("id") == id } ?: throw IllegalStateException("seed: no contract $id")
        val titles = c.getObject("titles")
        // "en_GB" uses the "en" titles when the contract has them; otherwise, or without a locale,
        // the "fr" titles are used.
        val language = locale?.substringBefore('_')?.takeIf { it in titles } ?: "fr"
        // The first entry is the full title and the second the short one; a list with fewer than
        // two entries throws, which becomes a 500, or a failed reset for seed jobs.
        val (title, short) = titles.getArray(language).map { (it as JsonPrimitive).content }
        return obj(
            "id" to str(id), "title" to str(title), "titleShort" to str(short), "computedTitle" to str(title),
            "duration" to c.getValue("duration"), "order" to c.getValue("order"), "locale" to str(locale ?: "fr_FR")
        )
    }

    private fun job(c: Call): Reply? {
        c.match("GET", "/api/jobs")?.let {
            val ids = c.query["ids"] ?: throw HttpError(400, "Missing parameter 'ids'")
            // The result follows the order asked for, with duplicates and unknown ids dropped:
            // "j2, j1,j2,zz" gives [j2, j1].
            return ok(arr(ids.split(',').map { it.trim() }.distinct().mapNotNull { jobs[it] }))
        }
        c.match("GET", "/api/contracts")?.let {
            val ids = c.query["ids"]?.split(',')?.map { it.trim() }
            // Ordered by each contract's order value, where a missing one sorts first; without ids
            // every contract is listed.
            return ok(arr(contracts.sortedBy { it.text("order")?.toInt() }.map { it.required("id") }
                .filter { ids == null || it in ids }.map { contract(it, c.query["locale"]) }))
        }
        c.match("POST", "/api/jobs/([^/]+)/job-applications")?.let { (jobId) ->
            val account = optionalAccount(c)
            if (jobId !in jobs) throw HttpError(404, "No job $jobId")
            val b = c.json
            // Without a token, any profileId in the body, or none, is accepted; with a token, the
            // id must be the caller's own.
            val profileId = b.text("profileId") ?: account?.id
            if (account != null && profileId != account.id) throw HttpError(403, "Profile $profileId is not yours")
            val fileId = b.text("cv")
            // Only a confirmed upload can be attached as the CV.
            if (fileId != null && files[fileId]?.confirmed != true) throw HttpError(400, "cv $fileId is not an uploaded file")
            applications += Application(
                jobId, profileId, b.text("profileLocale"), b.required("email"), b.text("mobile"), fileId,
                b.text("message"), b.text("applicationSource"), iso(Instant.now())
            )
            return done
        }
        return null
    }

    // ---- file: pre-upload, PUT the bytes, confirm ----

    private fun file(c: Call): Reply? {
        c.match("POST", "/v1/file")?.let {
            optionalAccount(c)
            val b = c.json
            val file = StoredFile(newId("file"), b.required("contentType"), b.required("fileExtension"), b.text("public")?.toBoolean() ?: false)
            files[file.id] = file
            // URLs are built from the request's Host, so the app's follow-up calls reach this same
            // service.
            val base = "http://${c.headers.getFirst("Host")}/v1/file/${file.id}"
            return ok(obj("fileId" to str(file.id), "successUrl" to str("$base/success"), "uploadUrl" to str("$base/content")))
        }
        c.match("PUT", "/v1/file/([^/]+)/content")?.let { (id) ->
            val file = files[id] ?: throw HttpError(404, "No file $id")
            if (file.confirmed) throw HttpError(409, "File $id is already confirmed")
            // No bearer is checked here. Repeated PUTs before confirmation replace the bytes, and
            // the last one wins.
            file.bytes = c.body
            file.uploadedType = c.headers.getFirst("Content-Type")
            return Reply(200)
        }
        c.match("POST", "/v1/file/([^/]+)/success")?.let { (id) ->
            optionalAccount(c)
            val file = files[id] ?: throw HttpError(404, "No file $id")
            // Confirmation needs an earlier content PUT.
            if (file.bytes == null) throw HttpError(409, "Nothing was uploaded for file $id")
            file.confirmed = true
            return done
        }
        c.match("GET", "/v1/file/([^/]+)")?.let { (id) ->
            files[id]?.takeIf { it.confirmed } ?: throw HttpError(404, "No file $id")
            return ok(obj("url" to str("http://${c.headers.getFirst("Host")}/v1/file/$id/content")))
        }
        c.match("GET", "/v1/file/([^/]+)/content")?.let { (id) ->
            val file = files[id]?.takeIf { it.confirmed } ?: throw HttpError(404, "No file $id")
            return Reply(200, file.bytes, file.uploadedType ?: file.contentType)
        }
        return null
    }

    // ---- ops-event ----

    private fun upcoming(event: JsonObject) = parseDate(event.required("scheduleStart"), "scheduleStart").isAfter(Instant.now())

    private fun opsEvent(c: Call): Reply? {
        c.match("GET", "/api/events/list/incoming-illustrated")?.let {
            return ok(arr(events.values.filter {
                // An event without a status is still listed; only draft and archived ones are left
                // out.
                upcoming(it) && it.text("thumbnailFileId") != null && it.text("status") !in listOf<String?>("draft", "archived")
            }.sortedBy { it.text("scheduleStart")?.let { s -> parseDate(s, "scheduleStart") } }))
        }
        c.match("POST", "/api/events/list/by-ids")?.let {
            // Every id must be a JSON string; the result keeps the request's order, with
            // duplicates and unknown ids dropped.
            val ids = (c.json["eventIds"] as? JsonArray ?: throw HttpError(400, "Missing field 'eventIds'")).map { (it as? JsonPrimitive)?.contentOrNull ?: throw HttpError(400, "eventIds are strings") }
            return ok(obj("events" to arr(ids.distinct().mapNotNull { events[it] })))
        }
        c.match("POST", "/api/candidate/participation/([^/]+)")?.let { (eventId) ->
            val event = events[eventId] ?: throw HttpError(404, "No event $eventId")
            // Needs an event that has not started yet and whose status is exactly "published".
            if (!upcoming(event) || event.text("status") != "published") throw HttpError(409, "Event $eventId is not open to participation")
            val b = c.json
            listOf("firstName", "lastName", "mail", "phone").forEach { b.required(it) }
            b.text("resumeFileId")?.let { if (files[it]?.confirmed != true) throw HttpError(400, "resumeFileId $it is not an uploaded file") }
            val participation = Participation(newId("part"), eventId, b)
            participations += participation
            return ok(obj("id" to str(participation.id)))
        }
        return null
    }

    // ---- place ----

    private fun city(id: String): JsonObject =
        cities.firstOrNull { it.text("id") == id }?.getObject("location") ?: throw IllegalStateException("seed: no city $id")

    private fun place(c: Call): Reply? {
        c.match("GET", "/v2/location")?.let {
            // With no name, every candidate matches, since every string starts with "".
            val name = c.query["name"]?.let(::fold).orEmpty()
            val countries = c.query["countries"]?.split(',')?.map { it.trim().toUpperCase() }
            val places = cities.filter { countries == null || it.text("countryCode") in countries }.map { it.getObject("location") }
            // Each level keeps only the fields above it, as the app reads a place's kind from its most precise field.
            val levels = mapOf(
                "CITY" to places.map { it },
                "DEPARTMENT" to places.map { JsonObject(it.filterKeys { k -> k in listOf("department", "departmentShort", "state", "stateShort", "country") }) },
                "STATE" to places.map { JsonObject(it.filterKeys { k -> k in listOf("state", "stateShort", "country") }) },
                "COUNTRY" to places.map { JsonObject(it.filterKeys { k -> k == "country" }) },
                "ADDRESS" to emptyList()
            )
            val type = c.query["type"]
            // With no type, the candidates of all levels are searched together; an unknown type
            // gives 400.
            val candidates = if (type == null) levels.values.flatten() else levels[type] ?: throw HttpError(400, "Unknown type $type")
            val key = mapOf("DEPARTMENT" to "department", "STATE" to "state", "COUNTRY" to "country")
            // distinct keeps one copy when two cities share a department or state. At most the
            // first 10 matches are returned.
            return ok(arr(candidates.distinct().filter { place ->
                val label = place.text(type?.let { key[it] } ?: "city") ?: place.text("department") ?: place.text("state") ?: place.text("country").orEmpty()
                words(label).any { it.startsWith(name) } || fold(label).startsWith(name)
            }.take(10)))
        }
        c.match("GET", "/v2/location/reverse")?.let {
            val lat = c.query["lat"]?.toDoubleOrNull() ?: throw HttpError(400, "lat must be a number")
            val lon = c.query["long"]?.toDoubleOrNull() ?: throw HttpError(400, "long must be a number")
            val nearest = cities.map { it.getObject("location") }.map { loc ->
                val geo = loc.getObject("geo")
                loc to distance(lat, lon, geo.text("lat")!!.toDouble(), geo.text("lon")!!.toDouble())
            }.filter { it.second <= REVERSE_RANGE_METRES }.minBy { it.second }
            return ok(arr(listOfNotNull(nearest?.first)))
        }
        return null
    }

    // ---- analytics ----

    private fun analytics(c: Call): Reply? {
        c.match("POST", "/collect")?.let {
            val events = parse(String(c.body, Charsets.UTF_8)) as? JsonArray ?: throw HttpError(400, "The body must be a JSON array of hits")
            val received = events.map { it.asObject("hit") }
            // All hits go through required before any of them is stored.
            received.forEach { it.required("t"); it.required("tid") }
            hits += received
            return done
        }
        return null
    }

    // ---- Algolia ----

    private fun algolia(c: Call): Reply? {
        c.match("POST", "/1/indexes/([^/]+)/query")?.let { (name) ->
            if (c.headers.getFirst("X-Algolia-Application-Id") != algolia.text("applicationId") ||
                c.headers.getFirst("X-Algolia-API-Key") != algolia.text("apiKey")) throw HttpError(403, "Invalid Application-ID or API key")
            val index = indexes[name] ?: throw HttpError(404, "Index $name does not exist")
            // An empty body is taken as an empty query.
            return ok(index.query(if (c.body.isEmpty()) obj() else c.json))
        }
        return null
    }

    // ---- seed ----

    private fun expandJob(j: JsonObject, now: Instant): JsonObject {
        // Fractional ages are kept to the hour: an ageDays of 1.5 gives a createdDate 36 hours
        // before now.
        val created = now.minus(Duration.ofHours((j.required("ageDays").toDouble() * 24).toLong()))
        // The app shows a start date as the UTC calendar day, so it is midnight UTC.
        val start = j.text("startInDays")?.let { now.atZone(ZoneOffset.UTC).toLocalDate().plusDays(it.toLong()).atStartOfDay(ZoneOffset.UTC).toInstant() }
        // Drops the seed-only keys and adds the computed fields. The location is null when no city
        // is given, the contract uses its French titles, and online defaults to true.
        return JsonObject(j.content - listOf("ageDays", "startInDays") + mapOf(
            "createdDate" to str(iso(created)), "startDate" to str(start?.let(::iso)),
            "location" to (j.text("location")?.let(::city) ?: str(null)), "contract" to contract(j.required("contract"), "fr_FR"),
            "domain" to obj("id" to str(j.required("domain"))), "online" to (j["online"] ?: bool(true))
        ))
    }

    private fun expandEvent(e: JsonObject, now: Instant): JsonObject {
        // The event day is counted in Paris days: inDays=2 with hours [9, 17] gives 09:00 and
        // 17:00 Paris time two days ahead, with offset +01:00 or +02:00.
        val day = now.atZone(paris).toLocalDate().plusDays(e.required("inDays").toLong())
        val (from, to) = e.getArray("hours").map { it.toString().toInt() }
        fun at(hour: Int) = str(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(day.atTime(hour, 0).atZone(paris).toOffsetDateTime()))
        val fullJobs = e.getArrayOrNull("fullJobs")?.map { job ->
            JsonObject(listOf("name", "domain", "experience", "degree", "contract", "city").associateWith { job.asObject()[it] ?: str(null) })
        }
        return JsonObject(e.content - listOf("inDays", "hours", "city") + mapOf(
            "location" to (e.getObjectOrNull("location") ?: city(e.required("city"))), "scheduleStart" to at(from), "scheduleEnd" to at(to),
            "fullJobs" to (fullJobs?.let(::arr) ?: str(null))
        ))
    }

    /** A search record: the object itself, its objectID, "_geoloc" from its place and, for events, "date" in seconds. */
    private fun record(o: JsonObject, date: Long?): JsonObject {
        val geo = o.getObjectOrNull("location")?.getObjectOrNull("geo")
        // _geoloc copies lat and renames lon to lng.
        return o.merged(listOfNotNull(
            "objectID" to str(o.required("id")),
            geo?.let { "_geoloc" to obj("lat" to it.getValue("lat"), "lng" to it.getValue("lon")) },
            date?.let { "date" to num(it) }
        ).toMap())
    }

    companion object {
        /**
         * One hour in milliseconds.
         */
        const val DEFAULT_TOKEN_LIFETIME = 3_600_000L
        private const val REVERSE_RANGE_METRES = 100_000.0
        /**
         * The only fields a profile PATCH can change.
         */
        private val PROFILE_FIELDS = setOf("email", "mobile", "firstName", "lastName", "dateBirthday", "location", "onboardingFinished", "firstConnectionFinishedDate")
    }
}
