// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; com.github.hackware1993:MagicIndicator is not served):
// what a MagicIndicator drives.
package net.lucode.hackware.magicindicator.abs;

/**
 * The library's interface also declares onDetachFromMagicIndicator and notifyDataSetChanged, and
 * this stub has neither.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();
}
