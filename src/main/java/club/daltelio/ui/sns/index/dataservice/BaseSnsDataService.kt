package club.daltelio.ui.sns.index.dataservice

import android.annotation.SuppressLint

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply
import club.daltelio.ui.sns.index.model.ApiBanner
import club.daltelio.ui.sns.index.model.SnsResponseData
import club.daltelio.ui.sns.index.view.ISnsView

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable

import java.io.File

/**
 * Fetches one note list through the caching Retrofit wrapper and pushes the results into the view.
 * Subclasses supply the request and its cache key.
 */
abstract class BaseSnsDataService(private var snsView: ISnsView) {

    /**
     * Set when a page 1 list arrives before any banners. setBanners then delivers the banners as
     * soon as they are stored.
     */
    private var bannersPending: Boolean = false
    private var banners : List<ApiBanner>? = null

    /**
     * 请求成功的回调
     */
    private fun onDataReceived(data: SnsResponseData) {
        snsView.appendSnsList(data)
        snsView.onLoadComplete()
        if (snsView.pageIndex == 1) {
            banners.let {
                if(banners != null) {
                    onBannersUpdated(banners)
                }else{
                    bannersPending = true
                }
            }
        }
        snsView.showSnsList(data)

    }

    open fun setBanners(banners: List<ApiBanner>?) {
        this.banners = banners
        if (bannersPending) {
            onBannersUpdated(banners)
        }
    }

    open fun onBannersUpdated(banners: List<ApiBanner>?) {
        bannersPending = false
    }

    open fun loadBanners() {

    }

    open fun clearBanners() {
        banners = null
    }

    @SuppressLint("CheckResult")
    fun getSnsListData() {
        val pageIndex = snsView.pageIndex
        val builder = RetrofitWrapper.Builder<BaseResponse<SnsResponseData>>()
        // The key is the subclass URL, which appends the page number and user id, so cached
        // replies are not shared across pages or users.
        builder.setCacheKey(getUrl())
        val type = object : TypeToken<BaseResponse<SnsResponseData>>() {

        }.type
        builder.setType(type)
        // Only page 1 reads the disk cache and then the remote reply. Other pages always go to
        // the network.
        builder.setCacheMode(if (pageIndex == 1) CacheMode.CACHE_THEN_REMOTE_DISTINCT else CacheMode.NO_CACHE)
        val observable = createRequest()
        builder.setSource(observable)
        builder.setContext(BaseApplication.instance)
        builder.setDiskDir(File(BaseApplication.instance.cacheDir, "http_response"))
        builder.build().subscribe({ reply: Reply<BaseResponse<SnsResponseData>> ->
            val data = reply.data
            snsView.listView.performanceRecorder.markNetworkEnd()
            if (pageIndex == 1) {
                snsView.listView?.updateFollowingRedDot(false)
            }
            // Code 51003 shows the empty state and skips rendering. Code 23102 shows retry and
            // leaves the loading state as it is.
            if (data.code == 51003) {
                snsView.onLoadComplete()
                snsView.showEmptyState()
                return@subscribe
            }
            if (data.code == 23102) {
                snsView.showRetry()
                return@subscribe
            }
            // An exception while appending or rendering is printed and swallowed, so markRenderEnd
            // still runs.
            try {
                val post24Response = data.body
                onDataReceived(post24Response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            snsView.listView.performanceRecorder?.markRenderEnd()
        }, {
            // Both the error and completion paths call hideLoadingState; only the error path also shows
            // the network message.
            snsView.hideLoadingState()
            snsView.showMessage(FFApplication.getInstance().resources.getString(R.string.net_error)) },
                { snsView.hideLoadingState() })
    }

    abstract fun createRequest(): Observable<BaseResponse<SnsResponseData>>

    abstract fun getUrl(): String

    companion object
}
