/*
 * Lists the app's cookies and lets the user edit, add or clear them. CookieHelper returns all
 * cookies as one string, which is split on ";" and URL-decoded into rows of CookieShowAdapter.
 * Tapping a row or choosing "add" opens InputContentActivity for a result. onActivityResult uses
 * the request code to tell the two apart, and editingPosition ties an edit result back to the
 * tapped row. Every change sets cookieChanged, so the back button reports RESULT_OK to the caller.
 * onAfterCreate doubles as the reload routine after clear and add.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.content.Intent
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.utils.encode2
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerItemViewClickListener
import club.daltelio.ui.debug.adapter.CookieShowAdapter
import club.daltelio.ui.debug.contract.CookieShowContract
import club.daltelio.ui.debug.presenter.CookieShowPresenter
import club.daltelio.ui.debug.view.CookieShowMorePopupwindow
import club.daltelio.ui.message.index.decoration.SpaceItemDecoration
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cookie_show.*
import java.net.URLDecoder

class CookieShowActivity: BaseMVPActivity<CookieShowContract.Presenter>(), CookieShowContract.View {
    private var cookieAdapter: CookieShowAdapter? = null
    /**
     * Set by clear, add and edit, and read only in onBackClick to decide whether to call
     * setResult(RESULT_OK).
     */
    private var cookieChanged = false
    // cookie keys whose values are URI-encoded before they are stored
    private val specialKeys = ArrayList<String>()
    /**
     * -1 means no row is being edited. It is set on item click and reset after an edit result is
     * handled.
     */
    private var editingPosition = -1

    private fun addSpecialKeys() {
        specialKeys.add("experiment")
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        // The adapter is cleared first because this method is also called to reload, and rows
        // would otherwise repeat. Before initView creates the adapter, these safe-calls do
        // nothing.
        cookieAdapter?.clear()
        val cookieStr = CookieHelper.getAllCookies()
        if (StringUtils.isNotEmpty(cookieStr)) {
            // Splitting "a=1; b=2" yields "a=1" and " b=2", and the leading space is kept in the
            // row. Each piece is then URL-decoded, so "%3D" shows as "=" and "+" shows as a space.
            val cookies = cookieStr.split(";")
            for (i in cookies.indices) {
                cookieAdapter?.addItem(URLDecoder.decode(cookies.get(i)))
            }
        }
    }

    override fun handleRouterIntent() {
        super.handleRouterIntent()
    }

    override fun initView() {
        super.initView()
        cookie_show_ctl_title.setRightView(R.layout.cookie_show_right)
        cookie_show_ctl_title.setRightVisible(true)
        cookie_show_ctl_title.setListener(object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                super.onRightClick()
                val moreMenu = CookieShowMorePopupwindow(this@CookieShowActivity)
                val parent = cookie_show_ctl_title
                moreMenu.toggle(parent)
                moreMenu.setListener(object : CookieShowMorePopupwindow.PopupwindowListener {
                    override fun onClear() {
                        moreMenu.dismiss()
                        cookieChanged = true
                        CookieHelper.clearCookies()
                        // Rebuilds the list from CookieHelper, so it shows whatever remains after
                        // clearing.
                        onAfterCreate()
                        ToastUtils.showText("cookie清空")
                    }

                    override fun onAdd() {
                        // The text typed in comes back in onActivityResult under
                        // REQUEST_ADD_COOKIE as the "content" extra. The hint asks for key=value
                        // form.
                        InputContentActivity.startWithHint(this@CookieShowActivity, "Add New Cookie", "", "key=value", REQUEST_ADD_COOKIE)
                        moreMenu.dismiss()
                    }
                })
            }

            override fun onBackClick() {
                if (cookieChanged) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        })

        addSpecialKeys()
        cookieAdapter = CookieShowAdapter()
        cookie_show_rlv.addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(this, 5f)))
        cookie_show_rlv.adapter = cookieAdapter
        cookieAdapter?.setItemClickListener(BaseRecyclerItemViewClickListener<String> { item, _, position ->
            editingPosition = position
            // limit = 2 keeps any later "=" inside the value, so "k=a=b" splits into "k" and
            // "a=b". A row with no "=" gets an empty value from getOrElse.
            val data = item?.split("=", limit = 2)
            InputContentActivity.start2(this@CookieShowActivity, data!![0], data.getOrElse(1) { "" }, REQUEST_EDIT_COOKIE)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_COOKIE) {
                cookieChanged = true
                val content = data?.getStringExtra("content")
                if (editingPosition >= 0) {
                    val oldCookie = cookieAdapter?.getData()!![editingPosition]
                    try {
                        // The key is taken from the stored row and trimmed, because rows can start
                        // with a space left by the ";" split. Keys listed in specialKeys have
                        // their value passed through encode2 before storing. The adapter row still
                        // shows the raw content.
                        val key = oldCookie.trim().split("=").get(0).trim()
                        cookieAdapter?.setItem("$key=$content", editingPosition)
                        CookieHelper.setRawCookie(
                                if (specialKeys.contains(key)) "$key=${encode2(content)}" else "$key=$content")
                        CookieHelper.flushCookies()
                        ToastUtils.showText("修改成功！");
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Reset even when the try block failed, so a later result cannot write to a
                    // stale row.
                    editingPosition = -1;
                }
            } else if (requestCode == REQUEST_ADD_COOKIE) {
                cookieChanged = true
                val content = data?.getStringExtra("content")
                CookieHelper.setRawCookie(content)
                cookieAdapter?.addItem(content)
                CookieHelper.flushCookies()
                // onAfterCreate clears the adapter and reloads from CookieHelper, so the list ends
                // up showing the stored cookies rather than just the row added above.
                onAfterCreate()
                ToastUtils.showText("添加成功！")
            }
        }
    }

    override fun createPresenter(): CookieShowContract.Presenter {
        return CookieShowPresenter(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cookie_show
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell an edit result from an add result.
         */
        private val REQUEST_EDIT_COOKIE = 1000
        private val REQUEST_ADD_COOKIE = 1001
    }
}
