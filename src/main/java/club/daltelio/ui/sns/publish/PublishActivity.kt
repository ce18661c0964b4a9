/*
 * Builds a post from text, either a set of photos or a single video, plus up to ten related
 * products picked in a three-tab pager. onPostInit wires the header, the add-media button, the
 * three presenters, a text length cap and the pager, in that order. Picked media arrive as sticky
 * EventBus events read in onStart; they switch which recycler view is shown and mark the share
 * button selected, which is what enables submitting. The publish callbacks move onto the main
 * thread and drive one shared status dialog through companion helpers. Selected products live in
 * selectedProducts, whose 1-based selectIndex values are kept in list order.
 */
package club.daltelio.ui.sns.publish

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import club.daltelio.R
import club.daltelio.baselibrary.extention.setModuleId
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.router.RouterUrlProvider
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil
import club.daltelio.baselibrary.utils.ThreadUtils
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.events.SelectPhotosEvent
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.sns.common.showLikeToast
import club.daltelio.ui.sns.index.model.ApiSimpleProduct
import club.daltelio.ui.sns.publish.adapters.PublishFragmentPagerAdapter
import club.daltelio.ui.sns.publish.dialogs.PreviewVideoDialog
import club.daltelio.ui.sns.publish.dialogs.PublishStatusDialog
import club.daltelio.ui.sns.publish.events.PublishRelatedProductFragmentEvent
import club.daltelio.ui.sns.publish.fragment.BasePublishRelatedProductFragment
import club.daltelio.ui.sns.publish.presenters.IPublishPhotoPresenter
import club.daltelio.ui.sns.publish.presenters.IPublishPresenter
import club.daltelio.ui.sns.publish.presenters.IPublishVideoPresenter
import club.daltelio.ui.sns.publish.presenters.PublishPhotoPresenter
import club.daltelio.ui.sns.publish.presenters.PublishPresenter
import club.daltelio.ui.sns.publish.presenters.PublishVideoPresenter
import club.daltelio.ui.sns.publish.view.IPublishActivityInterface
import club.daltelio.ui.sns.publish.view.IPublishFragmentInterface
import club.daltelio.ui.video.events.SelectVideoEvent
import club.daltelio.widget.CustomTitleLinearLayout

import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_sns_publish.*
import kotlinx.android.synthetic.main.publish_share_btn.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 分享页面Activity
 */
@PageId(28)
@Router("/publish")
class PublishActivity : BaseActivity(), IPublishActivityInterface, IPublishFragmentInterface {
    /**
     * Guards against a second submit while one is running. submitPublish sets it, and showPublishError
     * and finishPublish clear it.
     */
    private var isSubmitting = false
    private var photoPresenter: IPublishPhotoPresenter? = null
    private var videoPresenter: IPublishVideoPresenter? = null
    private var publishPresenter: IPublishPresenter? = null
    /**
     * Set in onPostInit to the menu_cart string before initViewPager; selectInitialTab compares it
     * with three prompt strings and falls back to page 0 when none match.
     */
    private var promptText: String? = null
    private var pagerAdapter: PublishFragmentPagerAdapter? = null
    private var isRelatedShown = false
    /**
     * One instance is reused for the loading state, the error state and the dismissal after
     * success.
     */
    private val statusDialog = PublishStatusDialog()

    /**
     * promptText must be assigned before initViewPager, because selectInitialTab reads it. The
     * header keeps its layout title when the title router param is empty.
     */
    override fun onPostInit() {
        performanceRecorder.start()
        if (title.isNotEmpty()) header.setTitleCenter(title)
        initHeader()
        initAddMediaClick()
        initPresenters()
        addTextLimitWatcher()
        promptText = resources.getString(R.string.menu_cart)
        initViewPager()
    }

    private fun addTextLimitWatcher() {
        edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val editStr = editable.toString()
                // Truncates to the cap and puts the cursor at the end; pasting 2150 characters
                // keeps the first 2100. setText fires afterTextChanged again, but the length then
                // equals the cap, so it does not recurse.
                if (editStr.length > MAX_INPUT_CONSTRAINTS) {
                    val cutStr = editStr.subSequence(0, MAX_INPUT_CONSTRAINTS)
                    edit_text.setText(cutStr)
                    edit_text.setSelection(MAX_INPUT_CONSTRAINTS)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Cancelling after super.finish drops any running publish whenever the screen closes,
     * including the success path through onPublishFinished.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.base_slide_no_change, R.anim.base_slide_to_bottom)
        publishPresenter?.cancel()
    }

    /**
     * Each presenter gets its own recycler view, so the layout must already be inflated here.
     */
    private fun initPresenters() {
        photoPresenter = PublishPhotoPresenter(this, photo_recycler_view, this)
        videoPresenter = PublishVideoPresenter(this, video_recycler_view, this)
        publishPresenter = PublishPresenter(this, this)
    }

    private fun initHeader() {
        header.setRightView(R.layout.publish_share_btn)
        header.setRightVisible(true)
        header.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onBackClick() {
                KeyboardUtils.hideSoftInput(this@PublishActivity)
                finish()
            }

            // This is the share button from publish_share_btn; submitPublish ignores the tap
            // unless share_btn is selected.
            override fun onRightClick() {
                StatAddEventUtil.reportEvent(header, 1, this@PublishActivity)
                KeyboardUtils.hideSoftInput(this@PublishActivity)
                onHeaderRightClick(this@PublishActivity)
            }
        })

    }

    private fun initViewPager() {
        val fm = supportFragmentManager
        pagerAdapter = PublishFragmentPagerAdapter(this, fm)
        pagerAdapter?.setPublishInterface(this)

        sns_publish_view_pager.adapter = pagerAdapter
        // With three pages, a limit of 3 keeps every product fragment alive, so
        // updateRelatedProductCount can refresh all of them.
        sns_publish_view_pager.offscreenPageLimit = 3
        sns_publish_tab_layout.setupWithViewPager(sns_publish_view_pager)

        // Assumes exactly three tabs. Each gets a custom view whose select_border the listener
        // below shows or hides.
        for (i in 0 until 3) {
            val tab = sns_publish_tab_layout.getTabAt(i);
            tab?.let {
                it.setCustomView(R.layout.view_sns_custom_tab)
            }
        }
        sns_publish_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.visibility = View.VISIBLE
                KeyboardUtils.hideSoftInput(this@PublishActivity)

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.visibility = View.GONE
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Positions are reported 1-based, and a null tab counts as the first: tab 0 → 1,
                // tab 2 → 3.
                StatAddEventUtil.reportEvent(sns_publish_view_pager, (tab?.position ?: 0) + 1, this@PublishActivity)
                tab?.customView?.findViewById<View>(com.ixrera.R.id.select_border)?.visibility = View.VISIBLE
            }
        })
        selectInitialTab()
    }

    private fun selectInitialTab() {
        // Each branch moves the pager and yields the child index whose select_border is made
        // visible. If promptText matches none of the three strings, the else branch selects page
        // 0.
        val tag = when (promptText) {
            resources.getString(R.string.paid_orders_prompt) -> {
                sns_publish_view_pager.setCurrentItem(1)
                0
            }
            resources.getString(R.string.shopping_cart_prompt) -> {
                sns_publish_view_pager.setCurrentItem(1)
                1
            }
            resources.getString(R.string.favorite_prompt) -> {
                sns_publish_view_pager.setCurrentItem(2)
                2
            }

            else -> {
                sns_publish_view_pager.setCurrentItem(0)
                0
            }
        }
        // The null-safe chain leaves every border hidden if any lookup returns null.
        sns_publish_tab_layout?.getChildAt(tag)?.findViewById<View>(com.ixrera.R.id.select_border)?.visibility = View.VISIBLE
        if (isRelatedShown) {
            pagerAdapter?.primaryFragment?.refreshView(true)
        }
    }

    /**
     * Refreshes every adapter fragment without rebinding, then shows the count over the limit,
     * e.g. three products give "3/10". The cast requires every adapter fragment to be a
     * BasePublishRelatedProductFragment.
     */
    private fun updateRelatedProductCount() {
        pagerAdapter?.fragments?.forEach {
            (it as BasePublishRelatedProductFragment).refreshView(false)
        }
        (sns_publish_txt_related_pruduct as TextView).text = selectedProducts.size.toString() + "/" + MAX_SELECT_NUM.toString()
    }

    /**
     * True once ten products are selected.
     */
    override fun isSelectionFull(): Boolean {
        return selectedProducts.size >= MAX_SELECT_NUM
    }

    private val selectedProducts = ArrayList<ApiSimpleProduct>()

    /**
     * selectIndex is the 1-based position in the list, so the third product added gets 3.
     */
    override fun onProductSelected(product: ApiSimpleProduct) {
        selectedProducts.add(product)
        product.selectIndex = selectedProducts.size
        updateRelatedProductCount()
    }

    fun getFromPage(): String {
        return from
    }

    /**
     * Ids are returned in selection order.
     */
    override fun getSelectedProductIds(): List<Int> {
        val result = ArrayList<Int>()
        selectedProducts.forEach {
            result.add(it.id)
        }
        return result
    }

    /**
     * Renumbers the remaining products so the indices stay contiguous. Removing B from A=1, B=2,
     * C=3 leaves A=1, C=2 and B=-1.
     */
    override fun onProductDeselected(product: ApiSimpleProduct) {
        selectedProducts.remove(product)
        product.selectIndex = -1
        selectedProducts.forEachIndexed { index, apiSimpleProduct -> apiSimpleProduct.selectIndex = index + 1 }
        updateRelatedProductCount()
    }

    /**
     * The add button is hidden once any media is present. share_btn.isSelected is the flag that
     * submitPublish checks.
     */
    override fun updatePublishState(hasPhotos: Boolean, hasVideos: Boolean) {
        photo_recycler_view.isVisible = hasPhotos
        video_recycler_view.isVisible = hasVideos
        add_media_source.isVisible = !(hasPhotos || hasVideos)
        share_btn.isSelected = hasPhotos || hasVideos
    }

    /**
     * Does nothing when no video is set.
     */
    override fun previewVideo() {
        videoPresenter?.getVideo()?.let { PreviewVideoDialog().show(this, it) }
    }

    /**
     * The flag is cleared on the calling thread before the dialog is posted, so the user can
     * submit again.
     */
    override fun showPublishError() {
        isSubmitting = false
        ThreadUtils.runOnMainThread {
            showErrorDialog(this)
        }
    }

    override fun finishPublish() {
        isSubmitting = false
        ThreadUtils.runOnMainThread {
            onPublishFinished(this)
        }
    }

    override fun showPublishing() {
        ThreadUtils.runOnMainThread { showPublishingDialog(this) }
    }

    override fun showVideoProgress(progress: Int) {
        ThreadUtils.runOnMainThread { updateVideoProgress(this, progress) }
    }

    /**
     * Filled by PublishActivity$$Router.bind from the launch bundle.
     */
    @RouterParam
    @JvmField
    var title = ""

    @RouterParam
    @JvmField
    var from = ""

    companion object {
        private const val MAX_INPUT_CONSTRAINTS = 2100
        private const val MAX_SELECT_NUM = 10

        private fun showErrorDialog(activity: PublishActivity) {
            activity.statusDialog.showError(activity)
        }

        private fun updateVideoProgress(activity: PublishActivity, index: Int) {
            activity.videoPresenter?.setUploadProgress(index)
        }

        /**
         * setResult comes before finish so that RESULT_OK reaches the caller. finish also cancels
         * the publish presenter.
         */
        private fun onPublishFinished(activity: PublishActivity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
            activity.statusDialog.dismiss()
            showLikeToast(3)
        }

        private fun showPublishingDialog(activity: PublishActivity) {
            activity.statusDialog.showLoading(activity)
        }

        /**
         * which follows the order of choices in showAddMediaDialog: 0 is add_photo, and any other
         * index opens the video picker.
         */
        private fun onAddMediaChoice(activity: PublishActivity, dialog: DialogInterface, which: Int) {
            if (which == 0) {
                activity.openPhotoPicker()
            } else {
                activity.openVideoPicker()
            }
        }

        private fun onAddMediaClicked(activity: PublishActivity, v: View) {
            KeyboardUtils.hideSoftInput(activity)
            StatAddEventUtil.reportEvent(v, 1, activity)
            activity.showAddMediaDialog()
        }

        private fun onHeaderRightClick(activity: PublishActivity) {
            activity.submitPublish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sns_publish
    }

    override fun getPageName(): String {
        return "publish"
    }

    private fun initAddMediaClick() {
        add_media_source.setOnClickListener { v -> onAddMediaClicked(this, v) }
    }

    /**
     * Photos take priority: a non-empty photo list is published and the video is not checked. With
     * neither photos nor a video, nothing is sent.
     */
    private fun submitPublish() {
        if (share_btn.isSelected && !isSubmitting) {
            isSubmitting = true

            val text = edit_text.text.toString()

            // 发布图片
            val photos = photoPresenter?.getPhotos()
            if (photos != null && photos.isNotEmpty()) {
                publishPresenter?.publish(photos, text)
                return
            }

            // 发布视频
            videoPresenter?.getVideo()?.let {
                publishPresenter?.publishVideo(it, text)
            }
        }
    }

    private fun openPhotoPicker() {
        RouterManager.openUrl(this, RouterUrlProvider.albumUrl(9))

    }

    private fun openVideoPicker() {
        RouterManager.openUrl(this, RouterUrlProvider.selectVideoUrl())
    }

    private fun showAddMediaDialog() {
        val choices = arrayOf(getString(R.string.add_photo), getString(R.string.add_video))
        AlertDialog.Builder(this).setItems(choices) { dialog, which -> onAddMediaChoice(this, dialog, which) }.create().show()
    }

    /**
     * The sticky copy is removed after handling so it is not applied again on the next onStart.
     * fetchStickyEvents can pass null here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SelectVideoEvent?) {
        event?.let {
            updatePublishState(false, true)
            EventBus.getDefault().removeStickyEvent(SelectVideoEvent::class.java)
            videoPresenter?.setVideo(event.videoInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SelectPhotosEvent?) {
        event?.let {
            updatePublishState(true, false)
            EventBus.getDefault().removeStickyEvent(SelectPhotosEvent::class.java)
            photoPresenter?.setPhotos(event.photos)
            photoPresenter?.scrollToLast()
        }
    }

    /**
     * Shows event.page over the limit, which replaces the count written by
     * updateRelatedProductCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PublishRelatedProductFragmentEvent?) {
        event?.let {
            (sns_publish_txt_related_pruduct as TextView).text = event.page.toString() + "/" + MAX_SELECT_NUM.toString()
        }
    }

    /**
     * The subscribers are not declared sticky, so events posted while the screen was stopped are
     * seen only through this manual read before registering.
     */
    private fun fetchStickyEvents() {
        onEvent(EventBus.getDefault().getStickyEvent(SelectPhotosEvent::class.java))
        onEvent(EventBus.getDefault().getStickyEvent(SelectVideoEvent::class.java))
        onEvent(EventBus.getDefault().getStickyEvent(PublishRelatedProductFragmentEvent::class.java))
    }

    override fun onStart() {
        super.onStart()
        fetchStickyEvents()
        registerEventBus()
    }

    override fun onResume() {
        super.onResume()
        logPageRenderEnd()
    }

    /**
     * Pairs with registerEventBus in onStart, so events are only handled between onStart and
     * onStop.
     */
    override fun onStop() {
        super.onStop()
        unregisterEventBus()
    }

    /**
     * Module ids group views for statistics: 1 is the header, 2 the media area and 3 the product
     * picker.
     */
    override fun sendPageStatistics() {
        super.sendPageStatistics()
        header.setModuleId(1)
        add_media_source.setModuleId(2)
        photo_recycler_view.setModuleId(2)
        video_recycler_view.setModuleId(2)
        sns_publish_tab_layout.setModuleId(3)
        sns_publish_view_pager.setModuleId(3)
    }
}
