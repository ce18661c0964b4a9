/*
 * Wraps the adapter Retrofit would otherwise pick for Observable return types, so that results are
 * delivered on the Android main thread.
 */
package club.daltelio.baselibrary.net.retrofit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class RxMainThreadCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {
        if (getRawType(returnType) != Observable::class.java) {
            return null //只处理RxJava
        }

        // nextCallAdapter searches only the factories registered after this one, so an RxJava
        // adapter factory must be added later than this factory.
        val callAdapter = retrofit?.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Observable<Any>>

        return object : CallAdapter<Any, Observable<Any>> {
            override fun responseType(): Type {
                return callAdapter.responseType()
            }

            override fun adapt(call: Call<Any>?): Observable<Any> {
                // observeOn moves only downstream delivery; the call itself runs wherever the
                // delegate adapter schedules it.
                return callAdapter.adapt(call).observeOn(AndroidSchedulers.mainThread())

            }
        }
    }
}
