/*
 * Makes the SNS list screen's server calls: it polls the following red dot, clears it and fetches
 * the charm popup. Each request goes through BaseRetrofit with ISnsDataService and is bound to the
 * view's lifecycle by casting the view to RxFragment. Results go back through the View contract.
 * The view passed in must therefore be an RxFragment, or each request throws a ClassCastException.
 */
package club.daltelio.ui.sns.index.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.user.LoginHelper
import club.daltelio.baselibrary.view.RxFragment
import club.daltelio.ui.sns.index.contract.SnsListContract
import club.daltelio.ui.sns.index.dataservice.ISnsDataService
import club.daltelio.ui.sns.index.model.CharmWindowResponse
import club.daltelio.ui.sns.index.model.RedDot
import club.daltelio.utils.UserUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SnsListPresenter(val view: SnsListContract.View) : SnsListContract.Presenter {

    private var pullDuration = 15_000

    @SuppressLint("CheckResult")
    private fun requestRedDot() {
        BaseRetrofit.getRetrofit()
            .create(ISnsDataService::class.java)
            .getRedDotData()
            .compose((view as RxFragment).bindToLifecycle())
            .subscribe(
                { onRedDotResponse(it) },
                { onRedDotError(it) }
            )
    }

    @SuppressLint("CheckResult")
    override fun startRedDotPolling(duration: Int?) {
        // Does nothing for logged-out users. A null duration falls back to 15000 ms; for example,
        // 5000 sends one request now, then another at 5 s, 10 s and so on until the lifecycle
        // binding ends.
        if (!LoginHelper.isLoggedIn()) return
        pullDuration = duration ?: 15_000

        // The first request runs at once because Observable.interval waits one full period before
        // its first tick.
        requestRedDot()

        // Poll the red dot state at the configured interval
        Observable.interval(pullDuration.toLong(), TimeUnit.MILLISECONDS)
            .compose((view as RxFragment).bindToLifecycle())
            .subscribe({
                requestRedDot()
            }, { onPollError(it) })
    }

    private fun onRedDotResponse(redDotResponse: BaseResponse<RedDot>) {
        redDotResponse.body?.let {
            // Any positive following count turns the dot on and zero turns it off, while a null
            // body leaves the view unchanged.
            view.updateFollowingRedDot(it.snsFollowing > 0)
        }
    }

    private fun onRedDotError(throwable: Throwable) {
    }

    private fun onPollError(throwable: Throwable) {
    }

    @SuppressLint("CheckResult")
    override fun clearFollowingRedDot() {
        // The server is told which red dot to clear through the current uid and the business key
        // RED_DOT_SNS_FOLLOWING.
        val params = HashMap<String, Any>().apply {
            put("uid", UserUtils.getCurrentUid())
            put("business", RED_DOT_SNS_FOLLOWING)
        }
        BaseRetrofit.getRetrofit()
            .create(ISnsDataService::class.java)
            .cleanRedDotData(params)
            .compose((view as RxFragment).bindToLifecycle())
            .subscribe(
                { onClearRedDotResponse(it) },
                { onClearRedDotError(it) }
            )
    }

    private fun onClearRedDotResponse(response: BaseResponse<*>) {
    }

    private fun onClearRedDotError(throwable: Throwable) {
    }

    @SuppressLint("CheckResult")
    override fun loadCharmPopup() {
        val uid = CookieHelper.getUserId()
        // A uid of 0 from CookieHelper is taken as no signed-in user, so no popup request is sent.
        if (uid == 0L) return

        val params = HashMap<String, Any>().apply {
            put("country", CountryUtils.getCurrentCountryCode())
            put("uid", uid)
        }
        BaseRetrofit.getRetrofit()
            .create(ISnsDataService::class.java)
            .requestCharmPopupDialog(params)
            .compose((view as RxFragment).bindToLifecycle())
            .subscribe(object : NetObserver<CharmWindowResponse>() {
                override fun onSuccess(response: CharmWindowResponse?) {
                    // Only a response that carries a window object reaches the view; a null
                    // response or a null window shows nothing.
                    if (response?.window != null) {
                        view.showCharmWindow(response)
                    }
                }

                override fun onErrorMessage(message: String) {
                }
            })
    }

    companion object {
        private const val RED_DOT_SNS_FOLLOWING = "SNS:Following"
    }

    override fun unsubscribe() {
    }
}
