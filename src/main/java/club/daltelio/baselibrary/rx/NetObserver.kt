/*
 * Turns each BaseResponse into onSuccess or onBusinessError, using isSuccess. A 400 to 403 HTTP
 * body read by parseErrorResponse also becomes a business error. Any other error goes to
 * onConnectError if it is a ConnectException, then to the YYNet ext proxy, then to onErrorMessage.
 * onFinish follows every onNext and onError but not onComplete.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import com.yy.android.lib.net.YYNet
import io.reactivex.observers.DefaultObserver
import java.net.ConnectException

abstract class NetObserver<T> : DefaultObserver<BaseResponse<T>>() {

    override fun onNext(t: BaseResponse<T>) {
        if (t.isSuccess()) {
            onSuccess(t.body)
        } else {
            val code = t.code
            val msg = t.message
            onBusinessError(code, msg, t.body)
        }
        // Runs once per emitted response, so a stream that emits twice finishes twice.
        onFinish()
    }

    abstract fun onSuccess(bean: T?)

    open fun onBusinessError(code: Int, message: String, bean: T?) {
        onErrorMessage(message)
    }

    open fun onConnectError(e: ConnectException) {}

    open fun onFinish() {}

    override fun onError(e: Throwable) {
        val errorResponse = parseErrorResponse(e)
        if (errorResponse != null) {
            onBusinessError(errorResponse.code, errorResponse.message, null)
        } else {
            if (e is ConnectException) {
                onConnectError(e)
            }
            YYNet.instance.getConfig().getExtProxy()?.onError(e)
            // An exception without a message produces no onErrorMessage call.
            e.message?.let { onErrorMessage(it) }
        }

        onFinish()
    }

    override fun onComplete() {
    }

    abstract fun onErrorMessage(msg: String)
}
