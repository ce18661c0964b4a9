/*
 * Charm ranking screen whose only override returns rank type 1.
 */
package club.daltelio.ui.sns.charmlist

import club.daltelio.routerannotaions.Router

@Router("/social_charm_top_list")
class CurrentCharmListActivity : CharmingUserListActivity() {

    override fun getRankType(): Int = 1

}
