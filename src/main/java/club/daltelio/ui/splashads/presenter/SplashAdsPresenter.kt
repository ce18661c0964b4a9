/*
 * Fetches splash-ad settings sized to the screen, stores the response as JSON in preferences, and
 * prunes old files from the ads cache directory. The cache file for each image is named by the MD5
 * of its URL. preload chooses one ad through a strategy picked from the response, stores the ad's
 * list index, and downloads the image off the calling thread if it is not yet cached.
 * getAvailableAd reads the stored response and index back. It returns an ad only when the cached
 * data, the saved gender and country, the time window and the image file all match, and otherwise
 * starts a preload for a later launch.
 */
package club.daltelio.ui.splashads.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.collection.ArrayMap
import club.daltelio.FFApplication
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.http.FileDownLoader
import club.daltelio.ui.splashads.dataservice.ISplashAdsDataService
import club.daltelio.ui.splashads.model.SplashAdsData
import club.daltelio.ui.splashads.model.SplashAdsItemData
import club.daltelio.utils.MDFive
import club.daltelio.utils.StorageUtils
import com.facebook.FacebookSdk
import com.google.gson.Gson
import java.io.File
import java.util.Calendar

class SplashAdsPresenter {


    @SuppressLint("CheckResult")
    fun loadSplashAds() {
        val params = ArrayMap<String, Any?>().apply {
            put("screenWidth", ScreenUtils.getScreenWidth())
            put("screenHeight", ScreenUtils.getScreenHeight())
        }

        BaseRetrofit.createService(ISplashAdsDataService::class.java)
            .getSplashAdsData(params)
            .subscribe(
                {
                    // The order matters: the stored index is cleared first so it can never point
                    // into the new list before preload chooses again. If preload exits early, the
                    // index stays -1.
                    try {
                        //删除已经显示的索引
                        PreferenceStorageUtils.getInstance().showAdsItemIndex = -1
                        clearExpiredCache()
                        saveData(it.body)
                        preload(it.body)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                {
                    // Do nothing
                }
            )
    }

    /**
     * Overwrites the previous response, so only the latest fetch is ever cached.
     */
    private fun saveData(data: SplashAdsData) {
        PreferenceStorageUtils.getInstance().splashAdsLocalResponse = Gson().toJson(data)
    }

    /**
     * Returns null when parsing throws. With no stored string, Gson also yields null.
     */
    fun readCachedData(): SplashAdsData? {

        return try {
            val json = PreferenceStorageUtils.getInstance().splashAdsLocalResponse
            Gson().fromJson<SplashAdsData>(json, SplashAdsData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun clearExpiredCache() {
        val cacheFileDir = File(StorageUtils.getAdsPath(FacebookSdk.getApplicationContext()))
        if (!cacheFileDir.exists() || !cacheFileDir.isDirectory) {
            return
        }
        val files = cacheFileDir.listFiles()
        // Three or fewer files are kept whatever their age.
        if (files.size <= 3) {
            return
        }
        val currentTime = System.currentTimeMillis()
        for (file in files) {
            // A file is deleted once its last-modified time plus this fixed offset in milliseconds
            // is earlier than now. The result of delete is ignored.
            if ((file.lastModified() + 250327040L) < currentTime) {
                file.delete()
            }
        }
    }

    /**
     * Returns early, with no side effects, for null data, a null strategy, no picked ad, or an ad
     * missing from the list.
     */
    fun preload(data: SplashAdsData?) {
        if (data == null) {
            return
        }
        val strategy = selectStrategy(data.strategy) ?: return
        val item = strategy.pickAd(data) ?: return
        val index = data.list.indexOf(item)
        if (index < 0) {
            return
        }
        // The index is saved before the file check, so a cached image is still served on the next
        // launch.
        PreferenceStorageUtils.getInstance().showAdsItemIndex = index
        val imageCachedFile = File(StorageUtils.getAdsPath(FacebookSdk.getApplicationContext()), MDFive.md5ForString(item.imageUrl))
        if (imageCachedFile.exists()) {
            return
        }
        // The URL, ads directory and hashed name are passed to a FileDownLoader on the
        // application's executor, so the caller is not blocked.
        FFApplication.getExecutorService().execute {
            FileDownLoader(
                item.imageUrl,
                StorageUtils.getAdsPath(FacebookSdk.getApplicationContext()),
                MDFive.md5ForString(item.imageUrl),
                null
            )
        }
    }

    private fun selectStrategy(strategy: String?): AdsStrategy? {
        if (strategy == null) {
            return null
        }
        // Any non-null value other than "order" selects the random strategy.
        return if (strategy == "order") {
            OrderStrategy()
        } else {
            RandomStrategy()
        }
    }

    companion object {


        fun getAvailableAd(context: Context): SplashAdsItemData? {

            val presenter = SplashAdsPresenter()
            val data = presenter.readCachedData()

            //判断性别切换
            val selectGender = PreferenceStorageUtils.getInstance().selectGender
            //判断国家切换
            var country = if (!TextUtils.isEmpty(PreferenceStorageUtils.getInstance().countryCode)) {
                PreferenceStorageUtils.getInstance().countryCode
            } else
                ""
            // Lowercased so that, for example, a saved "US" matches a response country code of
            // "us". Gender is compared exactly.
            country = country.toLowerCase()

            if (data == null || data.list == null || data.list.isEmpty() || data.gender != selectGender || country != data.countryCode) {
                return null
            }

            // get the ad which should present
            val index = PreferenceStorageUtils.getInstance().showAdsItemIndex
            // The index is -1 between a fresh fetch and the next successful preload.
            val item = ListUtils.getItem(data.list, index)
            val currentTime = Calendar.getInstance().timeInMillis
            // Both bounds are exclusive. With startAt=1000 and expireAt=2000, an ad is shown at
            // 1500 but not at 2000.
            if (item != null && currentTime > item.startAt && currentTime < item.expireAt && !TextUtils.isEmpty(item.imageUrl)) {
                val file = File(StorageUtils.getAdsPath(context) + MDFive.md5ForString(item.imageUrl)!!)
                if (file.exists()) {
                    return item
                }
            }

            // No ad is returned this time, but the pick and the download are prepared for a later
            // call.
            presenter.preload(data)
            return null

        }
    }
}
