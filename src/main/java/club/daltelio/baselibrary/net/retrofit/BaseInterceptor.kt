/*
 * Adds headers to every outgoing request: the stored cookies, a JSON Client-Basic header built
 * from those cookies plus client and ONEID ids, and an Authorization header taken from the
 * Authorization or jwt cookie. The cookie string is read once per request and parsed once, so all
 * of these headers come from the same snapshot. After the call, unsuccessful responses are logged,
 * and any set-cookie headers are passed to CookieHelper.syncExperiments.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.user.ClientID
import com.yy.android.library.kit.util.kotlinext.toJsonString
import com.yy.android.yytracker.business.ONEID
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为请求添加 Cookie、Client-Basic 和 Authorization 请求头，并同步响应中的 set-cookie
 */
class BaseInterceptor : Interceptor {

    /**
     * Copies selected cookie values under fixed keys, and a missing cookie gives a null value.
     * device_id comes from the android_id cookie, while from_site, cid and oneid are filled here
     * rather than from cookies.
     */
    private fun buildClientBasic(map: HashMap<String, String>): String {
        val basicMap = HashMap<String, String?>()
        basicMap["_ga"] = map["_ga"]
        basicMap["device_id"] = map["android_id"]
        basicMap["country_code"] = map["country_code"]
        basicMap["language"] = map["language"]
        basicMap["gender"] = map["gender"]
        basicMap["guest_id"] = map["guest_id"]
        basicMap["v"] = map["v"]
        basicMap["from_site"] = "ixrera"
        basicMap["cid"] = ClientID.getCid()
        basicMap["oneid"] = ONEID.getOneId()
        basicMap["exps"] = map["exps"]
        basicMap["experiment"] = map["experiment"]
        basicMap["experiment_id"] = map["experiment_id"]
        basicMap["experiment_map"] = map["experiment_map"]
        basicMap["experiment_status"] = map["experiment_status"]
        basicMap["experiment_list"] = map["experiment_list"]
        basicMap["variation_id"] = map["variation_id"]
        basicMap["adjust_adid"] = map["adjust_adid"]
        basicMap["google_ads_id"] = map["google_ads_id"]
        return basicMap.toJsonString()
    }

    /**
     * Turns "a=1; b=2" into {a=1, b=2}. Parts are split at the first "=", and parts without any
     * "=" are dropped, so bare names are lost. A later duplicate name overwrites an earlier one.
     */
    private fun parseCookies(cookieString: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val splited = cookieString.split(";")
        splited.forEach {
            val kv = it.trim().split("=", limit = 2)
            if (kv.size == 2) {
                map[kv[0]] = kv[1]
            }
        }
        return map
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        val cookieString = CookieHelper.getAllCookies()

        builder.url(request.url())
                .addHeader("Accept", "application/json, text/javascript, */*; q=0.01")
                .addHeader("Cookie", cookieString)

        // A Content-Type header already set on the request is kept. Only requests without one get
        // application/json.
        if (request.header("Content-Type") == null) {
            builder.addHeader("Content-Type", "application/json")
        }

        val cookies = parseCookies(cookieString)
        builder.addHeader("Client-Basic", buildClientBasic(cookies))

        // Authorization wins over jwt. For example, with "jwt=a; Authorization=b" the header value
        // is b. If neither cookie is present, no Authorization header is added.
        if (cookies.containsKey("jwt") || cookies.containsKey("Authorization")) {
            builder.addHeader(
                    "Authorization",
                    cookies[if (cookies.containsKey("Authorization")) "Authorization" else "jwt"]
            )
        }

        val proceed = chain.proceed(builder.build())
        // A response outside 200..299 is only logged. It is still returned to the caller
        // unchanged.
        if (!proceed.isSuccessful) {
            ActionLog.logError("networkException", proceed.message())
        }

        // OkHttp matches header names without regard to case, so Set-Cookie headers are found too.
        val resCookies = proceed.headers("set-cookie")
        if (resCookies.isNotEmpty()) {
            CookieHelper.syncExperiments(resCookies)
        }
        return proceed
    }
}
