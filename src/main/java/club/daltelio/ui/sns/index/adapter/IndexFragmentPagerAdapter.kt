/*
 * Feeds three tabs to a FragmentPagerAdapter. Position 1 is discover and 2 is following; 0 and any
 * other index fall through to popular. Each fragment built by getItem is also kept in a list, so
 * callers can find it later. setPrimaryItem records the fragment that is currently shown.
 */
package club.daltelio.ui.sns.index.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import club.daltelio.R
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.ui.sns.index.contract.SnsListContract
import club.daltelio.ui.sns.index.discover.DiscoverFragment
import club.daltelio.ui.sns.index.fragments.FollowingSnsFragment
import club.daltelio.ui.sns.index.fragments.PopularSnsFragment

class IndexFragmentPagerAdapter(private val contract: SnsListContract.View, private val context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    var primaryFragment: BaseFragment? = null
        private set
    /**
     * Holds only fragments this adapter instance built in getItem. Fragments that the
     * FragmentManager restores by itself do not pass through getItem, so they are not listed here.
     */
    private var fragments = ArrayList<BaseFragment>()

    override fun getItem(i: Int): Fragment {
        return when (i) {
            1 -> DiscoverFragment().also {
                fragments.add(it)
            }
            2 -> FollowingSnsFragment().also {
                it.setContractView(contract)
                fragments.add(it)
            }
            else -> PopularSnsFragment().also {
                it.setContractView(contract)
                fragments.add(it)
            }
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(i: Int): CharSequence? {
        return when (i) {
            1 -> context.getString(R.string.discover)
            2 -> context.getString(R.string.following)
            else -> context.getString(R.string.popular)
        }
    }

    fun getFragments(): ArrayList<BaseFragment> {
        return fragments
    }

    fun findFollowingFragment(): FollowingSnsFragment? {
        for (fragment in fragments) {
            // Returns the first match in creation order, or null if the following tab has not been
            // built through getItem.
            if (fragment is FollowingSnsFragment)
                return fragment
        }
        return null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (primaryFragment != obj) {
            // The cast relies on every page being a BaseFragment, which holds for all three types,
            // since getItem adds each of them to the BaseFragment list.
            primaryFragment = obj as BaseFragment
        }
        super.setPrimaryItem(container, position, obj)
    }
}
