/*
 * Turns String request parameters into a JSON body of the form {"query": text}, wrapping the text
 * in each @Query block name found on the parameter. Responses are read with the shared gson
 * through JsonResponseBodyConverter.
 */
package club.daltelio.baselibrary.net.retrofit

import club.daltelio.baselibrary.utils.gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")

class GQConverterFactory : Converter.Factory() {

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        val converter = object : Converter<String, RequestBody> {
            override fun convert(value: String): RequestBody? {
                // The quoted text "null" becomes a bare null. Each @Query annotation then wraps
                // the current text: for example, blockName user with value id:1 gives {user id:1},
                // which is sent as {"query":"{user id:1}"}.
                var queryStr = value.replace("\"null\"", "null")
                parameterAnnotations.forEach { annotation ->
                    when (annotation) {
                        is Query -> {
                            queryStr = "{${annotation.blockName} $queryStr}"
                        }
                    }
                }
                val json = JsonObject()
                json.addProperty("query", queryStr)
                return RequestBody.create(MEDIA_TYPE, json.toString())
            }
        }
        return converter
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return JsonResponseBodyConverter(gson, adapter)
    }
}
