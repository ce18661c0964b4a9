/*
 * Charm ranking screen for rank type 2. After the base setup in onPostInit, it replaces the
 * centered title with the last_top_list string.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.R
import club.daltelio.routerannotaions.Router
import club.daltelio.widget.CustomTitleLinearLayout

@Router("/last_social_charm_top_list")
class LastCharmListActivity : CharmingUserListActivity() {

    override fun onPostInit() {
        super.onPostInit()
        findViewById<CustomTitleLinearLayout>(R.id.ctl_title).setTitleCenter(getString(R.string.last_top_list))
    }

    override fun getRankType(): Int = 2
}
