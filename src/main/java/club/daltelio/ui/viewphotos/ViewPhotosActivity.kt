/*
 * A full-screen photo pager reached through the /view_photos route. The router fills images, index
 * and title. handleRouterIntent then decodes images into a URL list and finishes the activity when
 * the list is empty. onPostInit builds the pager on that list and jumps to the requested index. It
 * shows a spinner that setImageLoaded hides for the current page, and page changes check the
 * recorded per-position states to show or hide it.
 */
package club.daltelio.ui.viewphotos

import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ProgressBar

import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import club.daltelio.R
import club.daltelio.baselibrary.utils.StatusBarUtils
import club.daltelio.baselibrary.utils.decode
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.viewphotos.adapters.PhotoPageAdapter
import club.daltelio.widget.CustomTitleLinearLayout

import kotlin.jvm.JvmField

import me.relex.circleindicator.CircleIndicator

@Router("/view_photos")
class ViewPhotosActivity : BaseActivity(), ViewPhotosContract.View {

    @RouterParam
    @JvmField
    var images: String? = null

    @RouterParam
    @JvmField
    var index: Int = 0

    @RouterParam
    @JvmField
    var title: String = ""

    @BindView(com.ixrera.R.id.view_pager)
    lateinit var mViewPager: MultiTouchViewPager

    @BindView(R.id.indicator)
    lateinit var mIndicator: CircleIndicator

    @BindView(com.ixrera.R.id.title_layout)
    lateinit var mTitleLayout: CustomTitleLinearLayout


    /**
     * Filled by parseImages and handed to the adapter in onPostInit.
     */
    private val imageUrls: ArrayList<String> = ArrayList()

    /**
     * Load state per page position, written by setImageLoaded and read when a page is selected.
     */
    private val imageStatusList: SparseArray<Boolean> = SparseArray()

    override fun getLayoutResId(): Int {
        return R.layout.activity_view_photos
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()

        // Runs after the base class handling, so images holds whatever the router bound.
        parseImages()
    }

    override fun onPostInit() {

        val adapter = PhotoPageAdapter(this)
        adapter.setPhotoUrls(imageUrls)
        mViewPager.adapter = adapter
        mIndicator.setViewPager(mViewPager)
        adapter.notifyDataSetChanged()
        // Index 0 is already the first page, so it is skipped. An out-of-range index, such as 5
        // with three URLs, leaves the pager on the first page.
        if (index > 0 && index < imageUrls.size) {
            mViewPager.currentItem = index
        }

        setupTitle()

        // The spinner starts visible until the current page reports through setImageLoaded.
        showLoading()

        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // A position with no recorded entry counts as not loaded.
                val loaded = if (imageStatusList.indexOfKey(position) > -1) imageStatusList[position] else false
                if (loaded) {
                    hideLoading()
                } else {
                    showLoading()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun applyStatusBarColor() {
        StatusBarUtils.applyStatusBar(this, StatusBarUtils.StatusBarColor.BLACK, false, false)
    }

    private fun setupTitle() {
        mTitleLayout.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                finish()
            }
        })
        if (title.isNotEmpty()) {
            mTitleLayout.setTitleCenter(title)
        }
    }

    private fun parseImages() {
        if (!TextUtils.isEmpty(images)) {
            val imagesStr = decode(images)
            // For example, a decoded "a.jpg,,b.jpg" yields two URLs, because empty pieces are
            // dropped below.
            val parts = imagesStr.split(",")
            for (element in parts.filter { !TextUtils.isEmpty(it) }) {
                imageUrls.add(element)
            }
        }
        // With no URLs left there is nothing to page through, so the activity closes.
        if (imageUrls.isEmpty()) {
            finish()
        }
    }

    override fun setImageLoaded(position: Int, loaded: Boolean) {
        imageStatusList.put(position, loaded)
        // The spinner is hidden whenever the current page reports, whether loaded is true or
        // false. Other positions are only recorded.
        if (mViewPager.currentItem == position) {
            hideLoading()
        }
    }

    private fun showLoading() {
        findViewCached<ProgressBar>(R.id.progress)!!.visibility = View.VISIBLE
        findViewCached<ProgressBar>(R.id.progress)!!.animate()
    }

    private fun hideLoading() {
        findViewCached<ProgressBar>(R.id.progress)!!.visibility = View.GONE
    }

    /**
     * Views found by findViewCached, keyed by id. Ids that are not found are not stored, so they
     * are searched again on every call.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks a view up by id once and reuses it afterwards
    fun <T : View> BaseActivity.findViewCached(id: Int): T? {
        // The cast of a cached view is unchecked, so asking for a different view type with the
        // same id fails only where the result is used.
        val cached = viewCache[id]

        if (cached != null) {
            return cached as T
        } else {
            val v = findViewById<T>(id)
            if (v != null) {
                viewCache.put(id, v)
            }
            return v
        }
    }
}
