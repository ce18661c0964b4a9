/*
 * Supplies a two-page tab pager for the user center: position 0 builds a posts list fragment,
 * position 1 a liked list fragment, and any other position falls back to posts. Each fragment gets
 * the screen's contract view before it is returned, so it can reach the host screen.
 * setPrimaryItem runs whenever the shown page settles, which keeps currentFragment pointing at the
 * page in front.
 */
package club.daltelio.ui.sns.profile.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import club.daltelio.R
import club.daltelio.ui.sns.profile.contract.SnsUserCenterNewContract
import club.daltelio.ui.sns.profile.fragments.BaseSnsUserCenterListFragment
import club.daltelio.ui.sns.profile.fragments.SnsUserCenterLikesListFragment
import club.daltelio.ui.sns.profile.fragments.SnsUserCenterPostsListFragment

class SnsUserCenterFragmentPagerAdapter(
    private val contractView: SnsUserCenterNewContract.View,
    private val context: Context,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<BaseSnsUserCenterListFragment>()

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.posts)
            1 -> context.getString(R.string.liked)
            else -> context.getString(R.string.posts)
        }
    }

    /**
     * Written only by setPrimaryItem, so it stays null until the pager has shown a page.
     */
    var currentFragment: BaseSnsUserCenterListFragment? = null
        private set

    override fun getItem(position: Int): Fragment {

        return with(
            when (position) {
                0 -> SnsUserCenterPostsListFragment()
                1 -> SnsUserCenterLikesListFragment()
                else -> SnsUserCenterPostsListFragment()
            }
        ) {
            // Set before the fragment is handed to the pager, so its refresh, load-more and
            // note-detail calls reach the host view from the first load on.
            setContractView(contractView)
            fragments.add(this)
            this
        }
    }

    override fun getCount() = 2

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast relies on getItem creating only BaseSnsUserCenterListFragment subclasses.
        if (currentFragment != obj) {
            currentFragment = obj as BaseSnsUserCenterListFragment
        }
        super.setPrimaryItem(container, position, obj)
    }
}
