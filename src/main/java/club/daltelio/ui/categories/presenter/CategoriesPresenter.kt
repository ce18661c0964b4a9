/*
 * Loads the subcategories of one first category and passes them to the view.
 * getSubCategoriesRequest builds the Retrofit call. getSubcategoriesObservable wraps that call in
 * RetrofitWrapper with the CACHE_THEN_REMOTE_DISTINCT mode, a disk directory and lifecycle
 * binding. loadSubCategories subscribes to the result with a loading-aware observer. Cache keys
 * combine the endpoint path, category id, language and country, so each locale keeps its own
 * entry.
 */
package club.daltelio.ui.categories.presenter

import android.annotation.SuppressLint
import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.LoadingViewObserver
import club.daltelio.baselibrary.rx.composeWithCache
import club.daltelio.ui.categories.CategoriesContract
import club.daltelio.ui.categories.dataservice.ICategoryService
import club.daltelio.ui.home.model.CategoryData
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable
import java.io.File

open class CategoriesPresenter(view: CategoriesContract.View) : BasePresenter<CategoriesContract.View>(view),
        CategoriesContract.Presenter {

    private fun getSubCategoriesRequest(categoryId: Long): Observable<BaseResponse<CategoryData>> {
        // The key is built the same way as in getSubcategoriesObservable, so composeWithCache and
        // the wrapper refer to one entry.
        val cacheKey = subCategoriesUrl(categoryId)
        return BaseRetrofit.createService(ICategoryService::class.java)
                .getSubCategories(categoryId).composeWithCache(cacheKey)
    }

    private fun subCategoriesUrl(categoryId: Long): String {
        // The parts are joined with no separators. For example, if getLanguage2 returned en and
        // the country code were US, category 12 would give
        // gw/cf-search/api/v1/categories/sub12enUS.
        return "gw/cf-search/api/v1/categories/sub" + categoryId + LanguageUtils.getLanguage2() + CountryUtils.getCurrentCountryCode()
    }


    @SuppressLint("CheckResult")
    open fun loadSubCategories(categoryId: Long) {
        // Errors are only reported until a response with a body has arrived
        var isSuccess = false
        this.getSubcategoriesObservable(categoryId)
                .map {
                    // Any emission that carries a body sets the flag, whether it comes from cache
                    // or network. A later failure, such as the network after a cached hit, then
                    // does not show an error over data already on screen.
                    if (it.body != null) {
                        isSuccess = true
                    }
                    it
                }
                .subscribe(object : LoadingViewObserver<CategoryData>(view) {
                    override fun onSuccess(responseData: CategoryData?) {
                        // The qualified this selects the presenter's view rather than anything on
                        // the anonymous observer.
                        this@CategoriesPresenter.view.showCategoryData(responseData)
                    }

                    override fun onErrorMessage(message: String) {
                        if (!isSuccess) {
                            this@CategoriesPresenter.view.showError(message)
                        }
                    }
                })

    }

    fun getSubcategoriesObservable(categoryId: Long): Observable<BaseResponse<CategoryData>> {
        val cacheKey = subCategoriesUrl(categoryId)
        return RetrofitWrapper.Builder<BaseResponse<CategoryData>>()
                .setCacheKey(cacheKey)
                .setType(object : TypeToken<BaseResponse<CategoryData>>() {}.type)
                .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
                .setSource(getSubCategoriesRequest(categoryId))
                .setContext(BaseApplication.instance)
                .setDiskDir(File(BaseApplication.instance.cacheDir, "http_response"))
                .build()
                .map({ reply -> reply.getData() as BaseResponse<CategoryData> })
                .compose((view as LifecycleProvider<*>).bindToLifecycle())
    }


    /**
     * Selecting a category simply reloads that category's subcategories.
     */
    override fun loadCategory(categoryId: Long) {
        loadSubCategories(categoryId)
    }


}
