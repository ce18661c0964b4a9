/*
 * Extends the subcategory presenter for a tabbed screen. It loads the first-category list, hands
 * that list to the tab view, then chains straight into loading the subcategories of the first
 * entry. The list request uses RetrofitWrapper with the same cache mode and disk directory as the
 * subcategory request. Its flatMap returns getSubcategoriesObservable, so both loads run under one
 * subscription. A single isError flag suppresses error messages once any list response with a body
 * has arrived.
 */
package club.daltelio.ui.categories.presenter

import club.daltelio.baselibrary.BaseApplication
import club.daltelio.baselibrary.country.CountryUtils
import club.daltelio.baselibrary.extention.bindLifecycleIfProvider
import club.daltelio.baselibrary.language.LanguageUtils
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit
import club.daltelio.baselibrary.net.retrofit.RetrofitWrapper
import club.daltelio.baselibrary.net.retrofit.cache.model.CacheMode
import club.daltelio.baselibrary.rx.NetObserver
import club.daltelio.baselibrary.rx.composeWithCache
import club.daltelio.baselibrary.rx.composeWithLoading
import club.daltelio.baselibrary.utils.ListUtils
import club.daltelio.ui.categories.CategoriesContract
import club.daltelio.ui.categories.dataservice.ICategoryService
import club.daltelio.ui.categories.model.FirstCategoryList
import club.daltelio.ui.home.model.CategoryData
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.io.File

class TabPresenter(v: CategoriesContract.TabView) : CategoriesPresenter(v), CategoriesContract.TabPresenter {
    override fun loadSubCategories(categoryId: Long) {
        super.loadSubCategories(categoryId)
    }

    /**
     * The view is kept typed as TabView to reach showFirstCategories, which the inherited view
     * field does not expose.
     */
    val tabView: CategoriesContract.TabView = v

    /**
     * Unlike the subcategory key, this key starts with v1. Language and country are appended so
     * each locale caches its own list.
     */
    private fun firstCategoriesUrl() = "v1gw/cf-search/api/v1/categories/first" + LanguageUtils.getLanguage2() + CountryUtils.getCurrentCountryCode()

    private fun getFirstCategoriesObservable(): Observable<BaseResponse<FirstCategoryList>> {
        return BaseRetrofit.createService(ICategoryService::class.java)
                .getFirstCategories()
    }

    override fun getFirstCategories() {
        // Errors are only reported until a response with a body has arrived
        var isError = true


        val cacheKey = firstCategoriesUrl()
        RetrofitWrapper.Builder<BaseResponse<FirstCategoryList>>()
                .setCacheKey(cacheKey)
                .setType(object : TypeToken<BaseResponse<FirstCategoryList>>() {}.type)
                .setCacheMode(CacheMode.CACHE_THEN_REMOTE_DISTINCT)
                .setSource(getFirstCategoriesObservable())
                .setContext(BaseApplication.instance)
                .setDiskDir(File(BaseApplication.instance.cacheDir, "http_response"))
                .build()
                .map { reply ->

                    if ((reply.data as BaseResponse<*>).body != null && isError) {
                        // Any body, cached or remote, clears the flag, and nothing sets it back to
                        // true.
                        isError = false
                    }
                    // The cast relies on the reply data matching the type given to setType.
                    reply.data as BaseResponse<FirstCategoryList>
                }
                .bindLifecycleIfProvider(view)
                .composeWithCache(cacheKey)
                .composeWithLoading(view)
                .flatMap { response ->
                    if (response.isSuccess || response.isFromCache) {
                        val subCategories = response.body.superCategories
                        if (ListUtils.isNotEmpty(subCategories)) {
                            tabView.showFirstCategories(subCategories)
                            // Only the first tab's subcategories load here. Other categories go
                            // through loadCategory.
                            return@flatMap getSubcategoriesObservable(subCategories[0].id)
                        } else {
                            // An empty list completes with no subcategory emission, so
                            // showCategoryData is not called for it.
                            return@flatMap Observable.empty<BaseResponse<CategoryData>>()
                        }
                    } else {
                        return@flatMap Observable.error<BaseResponse<CategoryData>>(
                                IllegalArgumentException("http succeed, but code from our server is" + " " + response.code))
                    }
                }
                .subscribe(object : NetObserver<CategoryData>() {
                    override fun onSuccess(responseData: CategoryData?) {
                        // A null result leaves whatever the tab view currently shows untouched.
                        if (responseData == null) {
                            return
                        }
                        tabView.showCategoryData(responseData)
                    }

                    override fun onErrorMessage(message: String) {
                        // The flag checked here is the list response's flag. Once any list body
                        // has arrived, failures of the chained subcategory load also stay silent.
                        if (isError) {
                            tabView.showError(message)
                        }
                    }
                })
    }

    /**
     * Loads the given category's subcategories through the inherited loadSubCategories path.
     */
    override fun loadCategory(categoryId: Long) {
        loadSubCategories(categoryId)
    }


}
