/*
 * Drives the verification screen: it sends codes through the login API, runs a resend countdown on
 * the button, and hands the typed code to another component over RxBus, waiting for a
 * VerifyCodeCheckResult. Every failed or offline send restores the same resend state:
 * resetSendState, a clickable resend or voice label, the voice option for phones when supported,
 * then refreshSendState. The companion object holds the countdown and the last request's
 * parameters across presenter instances. unsubscribe keeps the seconds ticking in the background,
 * and a later resumeCountdown with matching parameters stops that watch and restarts the visible
 * countdown.
 */
package club.daltelio.ui.login.verify

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color

import club.daltelio.R
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.extention.countdown
import club.daltelio.baselibrary.extention.logException
import club.daltelio.baselibrary.net.NetUtils
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.RxBus
import club.daltelio.baselibrary.rx.parseErrorResponse
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.statistic.utils.singletonParams
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.countryCache
import club.daltelio.ui.login.getCountryList
import club.daltelio.ui.login.getSendCodeMutation
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.login.model.Country
import club.daltelio.ui.login.model.SendCodeResult
import club.daltelio.ui.login.model.UserWrapper

import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.concurrent.TimeUnit

class VerifyPresenter(view: VerifyContract.View) : BasePresenter<VerifyContract.View>(view), VerifyContract.Presenter {
    /**
     * Seconds the resend button stays disabled; replaced by the server's nextSendSecond only when
     * that value is above zero, so the last positive value carries over to later sends.
     */
    private var resendInterval = 30
    private var hintText = "We will inform you of the code by the +44 (UK) number, if you are ready to answer it, please click 'confirm'."
    /**
     * Stays true unless the current country's entry in the country list sets voiceCode to false; a
     * missing list or country keeps the default.
     */
    private var voiceSupported: Boolean = true

    /**
     * Ensures at most one RxBus subscription per presenter, however often a code is submitted.
     */
    private var subscribed: Boolean = false

    init {
        val countries: List<Country>? = countryCache
                ?: getCountryList()
        val curCountryCode = CountryUtils.getCurrentCountryCode()
        val country = countries?.firstOrNull { it.countryCode == curCountryCode }
        country?.apply {
            voiceSupported = voiceCode
        }

        // On success a non-null voicePrompt replaces hintText; on error the built-in hint is kept.
        BaseRetrofit.createService(LoginApi::class.java).getConfig("voicePrompt").bindLifecycleIfProvider(view)
                .subscribe(object : NetObserver<Config>() {
                    override fun onSuccess(config: Config?) {
                        config?.voicePrompt?.apply {
                            hintText = this
                        }
                    }

                    override fun onErrorMessage(message: String) {}
                })
    }

    /**
     * Reports a send attempt with the response code as state, for successes and failures alike.
     */
    private fun trackSendResult(
        action: Action,
        state: Int,
        method: Method,
        voice: Boolean?,
        info: String?
    ) {
        val params = singletonParams(
            "state",
            state
        ).apply {
            // A voice send is tagged "voice" even for phones; otherwise EMAIL gives "email" and
            // PHONE gives "message".
            put("b", if (voice == true) "voice" else if (method == Method.EMAIL) "email" else "message")
            put("info", info)
        }
        StatAddEventUtil.reportTypedEvent(
            1,
            view,
            params,
            if (action == Action.FORGOT_PASSWORD) {
                3
            } else {
                1
            },
            "api"
        )
    }

    /**
     * Listens for the outcome of a submitted code, bound to the activity's DESTROY event, so the
     * view must be an RxAppCompatActivity.
     */
    @SuppressLint("CheckResult")
    private fun subscribeVerifyResult() {
        if (subscribed) return
        subscribed = true

        RxBus.ofType(VerifyCodeCheckResult::class.java)
                .bindUntilEvent(view as RxAppCompatActivity, ActivityEvent.DESTROY)
                .subscribe({
                    if (it.success) {
                        view.onVerifySucceeded()
                        // The activity finishes one second after the success state is shown, on
                        // the main thread.
                        Observable.timer(1, TimeUnit.SECONDS)
                                .bindUntilEvent(view as RxAppCompatActivity, ActivityEvent.DESTROY)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    (view.context as Activity).finish()
                                }, { it.logException() })
                    } else {
                        // Three result codes have dedicated views; any other code only shows a
                        // toast, and only when the message is non-empty.
                        when (it.code) {
                            10600051 -> {
                                view.showCodeError(it.message ?: "")
                            }
                            10600060 -> {
                                view.showCodeExpired()
                            }
                            10600066 -> {
                                view.showAccountExists()
                            }
                            else -> {
                                if (!it.message.isNullOrEmpty()) {
                                    ToastUtils.showText(it.message)
                                }
                            }
                        }

                        // Every failure, whatever the code, clears the progress and re-enables
                        // sending.
                        view.hideProgress()
                        view.resetSendState()
                    }
                }, {

                })
    }

    @SuppressLint("CheckResult")
    private fun startCountdown(
        observable: Observable<Int>,
        action: Action,
        method: Method,
        email: String?,
        phoneCode: String?,
        phoneNum: String?,
        voice: Boolean?
    ) {
        val context = view.context

        // Each tick is stored with the request's parameters in the companion object, which is what
        // lets resumeCountdown and the background watch continue it.
        observable.doOnNext {
            countdownSeconds = it
            lastAction = action
            lastMethod = method
            lastEmail = email
            lastPhoneCode = phoneCode
            lastPhoneNum = phoneNum
            lastVoice = voice
        }.filter {
            // Non-zero ticks only update the label (grey, not clickable), for example
            // "Resend(12s)"; only the tick equal to 0 reaches the subscriber.
            val ended = it == 0
            if (!ended) {
                // 倒计时中
                if (voice == true) {
                    view.showSendCountdown(context.getString(R.string.get_voice_code) + "(${it}s)")
                } else {
                    val btnText = context.getString(R.string.resend) + "(${it}s)"
                    view.setSendTextCode(btnText, Color.parseColor("#CCCCCC"))
                }
            }
            ended
        }.subscribe({
            // At the end the resend button turns blue and clickable; clicking it re-sends with
            // voice set to false, so a voice request is repeated as a text message.
            if (voice == true) {
                val text = context.getString(R.string.get_voice_code)
                view.showSendCountdown(text)
            } else {
                val text = context.getString(R.string.resend)
                view.setSendTextCode(text, Color.parseColor("#1890FF")) {
                    sendCode(action, method, email, phoneCode, phoneNum, false)
                }
            }

            if (voiceSupported && method == Method.PHONE) {
                view.showVoiceOption()
            }

            view.refreshSendState()
        }, {

        })
    }

    /**
     * Sends a code request. Email sends need a non-null email, phone sends need phoneCode and
     * phoneNum, or the !! operators throw.
     */
    @SuppressLint("CheckResult")
    private fun sendCode(
        action: Action,
        method: Method,
        email: String?,
        phoneCode: String?,
        phoneNum: String?,
        voice: Boolean?
    ) {
        // Offline: restore the resend controls and return without showing progress or making a
        // request.
        if (!NetUtils.hasNetworkConnection(view.context)) {
            view.showNoNetwork()

            view.resetSendState()
            val context = view.context
            if (voice == true) {
                val text = context.getString(R.string.get_voice_code)
                view.showSendCountdown(text)
            } else {
                val text = context.getString(R.string.resend)
                view.setSendTextCode(text, Color.parseColor("#1890FF")) {
                    sendCode(action, method, email, phoneCode, phoneNum, false)
                }
            }

            if (voiceSupported && method == Method.PHONE) {
                view.showVoiceOption()
            }

            view.refreshSendState()

            return
        }

        view.showProgress()

        val params = HashMap<String, Any>()
        // EMAIL gives 4 for SIGNUP and 5 for LOGIN or FORGOT_PASSWORD; PHONE gives 1, 2 or 3 for
        // SIGNUP, LOGIN or FORGOT_PASSWORD.
        val sendType = if (method == Method.EMAIL) {
            if (action == Action.SIGNUP) 4 else 5
        } else {
            when (action) {
                Action.SIGNUP -> 1
                Action.LOGIN -> 2
                Action.FORGOT_PASSWORD -> 3
            }
        }
        params.put("sendType", sendType)
        if (method == Method.EMAIL) {
            params.put("email", email!!)
        } else {
            params.put("phoneNum", phoneNum!!)
            params.put("phoneCode", phoneCode!!)
            // sendMethod 2 asks for a voice call, 1 for a text message.
            params.put("sendMethod", if (voice == true) 2 else 1)
        }
        val observable = BaseRetrofit.getGQInstance().create(LoginApi::class.java)
                .sendSms(getSendCodeMutation(params)).bindLifecycleIfProvider(view)

        val context = view.context

        // A request error shows the parsed server message, or else the exception's own message,
        // and restores the resend controls; returning false means the request is never retried and
        // the error flows on downstream.
        val newObs: Observable<Int> = observable.retry { it: Throwable ->
            val errMsg = parseErrorResponse(it)?.message ?: it.message
            errMsg?.apply {
                ToastUtils.showText(this)
            }
            view.resetSendState()

            val context = view.context

            if (voice == true) {
                val text = context.getString(R.string.get_voice_code)
                view.showSendCountdown(text)
            } else {
                val text = context.getString(R.string.resend)
                view.setSendTextCode(text, Color.parseColor("#1890FF")) {
                    sendCode(action, method, email, phoneCode, phoneNum, false)
                }
            }

            if (voiceSupported && method == Method.PHONE) {
                view.showVoiceOption()
            }

            view.refreshSendState()

            false
        }.filter {
            // Only successful responses pass on. A failure shows either the blocked message or a
            // toast, then restores the resend controls.
            val ok = it.isSuccess()
            if (!ok) {
                if (it.code == 10600078) { // 被锁定
                    view.showBlockedMessage(it.message)
                } else {
                    ToastUtils.showText(it.message)
                }
                // resend button
                view.resetSendState()

                val context = view.context
                if (voice == true) {
                    val text = context.getString(R.string.get_voice_code)
                    view.showSendCountdown(text)
                } else {
                    val text = context.getString(R.string.resend)
                    view.setSendTextCode(text, Color.parseColor("#1890FF")) {
                        sendCode(action, method, email, phoneCode, phoneNum, false)
                    }
                }

                if (voiceSupported && method == Method.PHONE) {
                    view.showVoiceOption()
                }

                view.refreshSendState()
            } else {
                val wrapper = it.body as UserWrapper<SendCodeResult>
                val sendCode = wrapper.users as SendCodeResult
                val nextSendSecond = sendCode.sendCode.nextSendSecond
                // For example, nextSendSecond 60 makes this and later countdowns start at 60; 0
                // keeps the previous interval.
                if (nextSendSecond > 0) {
                    resendInterval = nextSendSecond
                }
            }

            // Tracking runs before the value is dropped or passed on, so both outcomes are
            // reported.
            trackSendResult(action, it.code, method, voice, it.message)

            ok
        }.flatMap {
            if (voice == true) {
                ToastUtils.showText(context.getString(R.string.hint_phone_call))
            } else {
                ToastUtils.showText(
                    context.getString(
                        R.string.hint_sent_code,
                        email ?: ("+$phoneCode $phoneNum")
                    )
                )
            }
            // After the "code sent" toast, the response is replaced by a countdown from
            // resendInterval, read at this point so the value just set by the filter applies.
            countdown(resendInterval)
        }

        // The countdown ends with the activity's DESTROY event.
        startCountdown(newObs.bindUntilEvent(view as RxAppCompatActivity, ActivityEvent.DESTROY), action, method, email, phoneCode, phoneNum, voice)
    }

    override fun sendEmailCode(action: Action, email: String) {
        sendCode(action, Method.EMAIL, email, null, null, null)
    }

    override fun sendPhoneCode(action: Action, phoneCode: String, phoneNum: String, voice: Boolean) {
        sendCode(action, Method.PHONE, null, phoneCode, phoneNum, voice)
    }

    override fun submitVerifyCode(code: String, action: Action, account: String?) {
        if (!NetUtils.hasNetworkConnection(view.context)) {
            view.showNoNetwork()
            return
        }

        // The code is not checked here; whichever component receives this event answers with a
        // VerifyCodeCheckResult.
        RxBus.post(VerifyCodeInputEvent(code, action, account))

        view.showVerifying()
        // Subscribing after the post keeps one listener even across repeated submits.
        subscribeVerifyResult()
    }

    override fun getTipText(): String {
        return hintText
    }

    override fun resumeCountdown(
        action: Action,
        method: Method,
        email: String?,
        phoneCode: String?,
        phoneNum: String?
    ): Boolean {
        // Only a countdown still running, in the background watch or elsewhere, can be resumed;
        // the watch is stopped first so two timers do not both write countdownSeconds.
        if (countdownSeconds > 0) {
            countdownDisposable?.dispose()
            // All five request parameters must match the last send; lastVoice is reused, not
            // compared.
            if (action == lastAction && method == lastMethod && email == lastEmail && phoneCode == lastPhoneCode && phoneNum == lastPhoneNum) {
                if (lastVoice == true) {
                    view.showVoiceOption()
                }

                view.showProgress()
                val newObs: Observable<Int> = countdown(countdownSeconds)
                startCountdown(newObs.bindLifecycleIfProvider(view), action, method, email, phoneCode, phoneNum, lastVoice)
                return true
            } else {
                // Different parameters drop the old countdown, so the caller gets false and the
                // countdown cannot be resumed later.
                countdownSeconds = 0
            }
        }
        return false
    }

    override fun unsubscribe() {
        super.unsubscribe()
        // If the countdown is still running when the presenter unsubscribes, a background watch
        // keeps counting it down.
        if (countdownSeconds > 0) {
            startCountdownWatch()
        }
    }

    companion object {
        /**
         * Shared by every presenter instance; updated by each tick of the visible countdown and of
         * the background watch.
         */
        var countdownSeconds = 0
        private var lastAction: Action? = null
        private var lastMethod: Method? = null
        private var lastVoice: Boolean? = null
        private var lastEmail: String? = null
        private var lastPhoneNum: String? = null
        private var lastPhoneCode: String? = null
        var countdownDisposable: Disposable? = null

        // Keeps the remaining seconds ticking after the screen is left, so a later screen can resume it
        fun startCountdownWatch() {
            // Only the latest watch is kept in countdownDisposable, and resumeCountdown disposes
            // it before restarting on screen.
            countdownDisposable = countdown(countdownSeconds).subscribe({
                countdownSeconds = it
            }, {
                it.logException()
            })
        }
    }
}
