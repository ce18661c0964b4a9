/*
 * Fills the header of the charm ranking list from a CharmingPageData: the banner, a link to the
 * previous ranking when there is one, the first three users in fixed slots, the date range and a
 * link to the rules page. onBind passes straight to bindPage, which works on the view it is given
 * and returns it. Users after the third are not shown here.
 */
package club.daltelio.ui.sns.charmlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import club.daltelio.R
import club.daltelio.baselibrary.pattern.ViewBinder
import club.daltelio.baselibrary.widget.VectorCompatTextView
import club.daltelio.fresco.view.FrescoImageView
import club.daltelio.ui.sns.charmlist.model.CharmingPageData
import club.daltelio.ui.sns.charmlist.model.UserWeeklyCharmInfo
import club.daltelio.ui.web.CommonWebPageActivity

class CharmPageHeader(context: Context, viewGroup: ViewGroup) :
    ViewBinder<CharmingPageData>(context, viewGroup) {

    private fun openCharmRule(thisBind: View, view: View) {
        CommonWebPageActivity.start(thisBind.context, "https://app.shop.example/act/Charmrule.html")
    }

    private fun openLastCharmList(thisBind: View, view: View) {
        thisBind.context.startActivity(Intent(thisBind.context, LastCharmListActivity::class.java))
    }

    override fun onBind(thisBind: View, data: CharmingPageData): View {
        return bindPage(thisBind, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.header_charm_list
    }

    @SuppressLint("SetTextI18n")
    fun bindPage(thisBind: View, t: CharmingPageData): View {
        thisBind.findViewById<FrescoImageView>(R.id.iv_banner).setImageURI(t.backgroundImg)
        // hasPre decides whether tv_last is shown and clickable; when it is false, no click
        // listener is set.
        if (t.hasPre) {
            thisBind.findViewById<TextView>(R.id.tv_last).visibility = View.VISIBLE
            thisBind.findViewById<TextView>(R.id.tv_last).setOnClickListener { v -> openLastCharmList(thisBind, v) }
        } else {
            thisBind.findViewById<TextView>(R.id.tv_last).visibility = View.GONE
        }

        val userList = t.userList
        // Only this empty branch touches tv_empty, and the three top slots are then left unbound.
        if (userList.isEmpty()) {
            thisBind.findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        } else {
            // Keeps at most the first three users; with 2 users only top_layout_1 and top_layout_2
            // are bound and top_layout_3 keeps its layout content.
            val topUser = mutableListOf<UserWeeklyCharmInfo>()
            for ((index, user) in userList.withIndex()) {
                if (index < 3) {
                    topUser.add(user)
                }
            }
            for ((index, user) in topUser.withIndex()) {
                when (index) {
                    0 -> {
                        thisBind.findViewById<TopCharmingUserLayout>(R.id.top_layout_1).bind(user)
                    }
                    1 -> {
                        thisBind.findViewById<TopCharmingUserLayout>(R.id.top_layout_2).bind(user)
                    }
                    2 -> {
                        thisBind.findViewById<TopCharmingUserLayout>(R.id.top_layout_3).bind(user)
                    }
                }
            }

        }

        // The discover_time string is formatted with startTime and endTime as its two arguments.
        thisBind.findViewById<TextView>(R.id.tv_date).text =
            thisBind.findViewById<TextView>(R.id.tv_date).context.getString(
                R.string.discover_time, t.startTime, t.endTime
            )
        thisBind.findViewById<VectorCompatTextView>(R.id.tv_rule).setOnClickListener { v -> openCharmRule(thisBind, v) }
        return thisBind
    }
}
