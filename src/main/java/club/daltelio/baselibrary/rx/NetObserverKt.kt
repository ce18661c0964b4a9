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
