/*
 * Supplies three tabs of related-product fragments for a ViewPager: paid orders, cart and
 * favorites. getItem creates each fragment on demand and getPageTitle titles it at the same index.
 * Every created fragment is handed the shared publish interface and added to fragments, so
 * setPublishInterface must run before the pager first asks for an item. setPrimaryItem keeps
 * primaryFragment pointing at the page currently shown.
 */
package club.daltelio.ui.sns.publish.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import club.daltelio.R
import club.daltelio.ui.sns.publish.fragment.BasePublishRelatedProductFragment
import club.daltelio.ui.sns.publish.fragment.CartProductFragmentPublish
import club.daltelio.ui.sns.publish.fragment.FavoriteProductFragmentPublish
import club.daltelio.ui.sns.publish.fragment.PaidOrdersProductFragmentPublish
import club.daltelio.ui.sns.publish.view.IPublishFragmentInterface

class PublishFragmentPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    /**
     * Updated only from setPrimaryItem, and null until the pager first marks a page as primary.
     */
    var primaryFragment: BasePublishRelatedProductFragment? = null
        private set

    /**
     * Collects each fragment as getItem creates it, in creation order rather than tab order.
     */
    val fragments = ArrayList<BasePublishRelatedProductFragment>()

    private lateinit var mIPublishFragmentInterface: IPublishFragmentInterface

    fun setPublishInterface(mIPublishFragmentInterface: IPublishFragmentInterface) {
        this.mIPublishFragmentInterface = mIPublishFragmentInterface
    }

    override fun getItem(i: Int): Fragment {
        // Any index outside 0 to 2 falls back to the paid-orders fragment, as getPageTitle does
        // with its title.
        val fragment: BasePublishRelatedProductFragment = when (i) {
            0 -> PaidOrdersProductFragmentPublish()
            1 -> CartProductFragmentPublish()
            2 -> FavoriteProductFragmentPublish()
            else -> PaidOrdersProductFragmentPublish()
        }
        // Reading the lateinit field here throws if setPublishInterface has not been called yet.
        fragment.setPublishFragmentInterface(mIPublishFragmentInterface)
        fragments.add(fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.paid_orders_prompt)
            1 -> context.getString(R.string.shopping_cart_prompt)
            2 -> context.getString(R.string.favorite_prompt)
            else -> context.getString(R.string.paid_orders_prompt)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the fragment that getItem returned earlier, so the same page reported again keeps
        // the current reference.
        if (primaryFragment != obj) {
            primaryFragment = obj as BasePublishRelatedProductFragment?
        }
        super.setPrimaryItem(container, position, obj)
    }

    override fun getCount(): Int {
        // Fixed at three, matching the indices 0 to 2 handled in getItem and getPageTitle.
        return 3
    }
}
