package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.utils.JsonUtils
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException

/**
 * Returns null unless e is an HttpException with code 400 to 403 and an error body.
 */
fun  parseErrorResponse(e: Throwable): BaseResponse<Any>?{
    var baseResponse : BaseResponse<Any>? = null
    if (e is HttpException) {
        val code = e.code()
        if (code in 400..403) {
            val errorBody = e.response()?.errorBody()?.string()
            if (errorBody != null) {
                baseResponse = JsonUtils.fromJson(errorBody, object : TypeToken<BaseResponse<Any>>() {}.type)
            }
        }
    }
    return baseResponse
}

/**
 * The failed answer that a request error stands for: the code and message of a 400 to 403 body,
 * else -1 and the error's message. NetObserver hands it to onBusinessError.
 */
fun <T> failedResponse(e: Throwable): BaseResponse<T> {
    val error = parseErrorResponse(e)
    return BaseResponse<T>().apply { code = error?.code ?: -1; setMessage(error?.message ?: e.message) }
}
