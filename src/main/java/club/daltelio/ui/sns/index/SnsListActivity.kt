/*
 * Hosts a single SnsListFragment for the "/sns" route and passes it the routed title plus a
 * back-button flag. onNewIntent hands the new extras to RouterManager.bindRouter. The fragment's
 * arguments are built only once, in onPostInit, so a title that changes later does not reach the
 * fragment. Activity results go to the activity first and are then forwarded to the fragment.
 */
package club.daltelio.ui.sns.index

import android.content.Intent
import android.os.Bundle

import club.daltelio.R
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.sns.index.fragments.SnsListFragment

import kotlin.jvm.JvmField

@Router(value = ["/sns"])
class SnsListActivity : BaseActivity() {

    @RouterParam
    @JvmField
    var refresh: Boolean = false

    @RouterParam
    @JvmField
    var tab = ""

    @RouterParam
    @JvmField
    var title = ""

    @RouterParam
    @JvmField
    var from = ""

    /**
     * Created with the activity so that onPostInit and onActivityResult both work on the same
     * fragment instance.
     */
    private val listFragment = SnsListFragment()

    fun getPageSource(): String {
        return from
    }

    override fun onPostInit() {
        super.onPostInit()

        val fm = supportFragmentManager
        val trans = fm.beginTransaction()

        listFragment.arguments = createArguments()
        trans.add(R.id.fragment, listFragment)
        trans.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        listFragment.onActivityResult(requestCode, resultCode, data)
    }

    private fun createArguments(): Bundle {
        val args = Bundle()
        // An empty title is left out of the arguments instead of being stored as an empty string.
        if (title.isNotEmpty()) {
            args.putString("title", title)
        }
        args.putBoolean("show_back_btn", true)
        return args
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_sns
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RouterManager.bindRouter(this, intent?.extras)
    }
}
