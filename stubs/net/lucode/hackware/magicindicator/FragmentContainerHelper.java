// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; com.github.hackware1993:MagicIndicator is not served):
// selects pages on the attached indicators when there is no ViewPager to follow. The stand-in
// moves at once, without the animation of the smooth switch.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> magicIndicators = new ArrayList<>();
    private int lastSelectedIndex = -1;

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        magicIndicators.add(magicIndicator);
        if (lastSelectedIndex >= 0) {
            dispatch(magicIndicator, lastSelectedIndex);
        }
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (lastSelectedIndex == selectedIndex) return;
        lastSelectedIndex = selectedIndex;
        for (MagicIndicator magicIndicator : magicIndicators) {
            dispatch(magicIndicator, selectedIndex);
        }
    }

    private static void dispatch(MagicIndicator magicIndicator, int index) {
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0f, 0);
        magicIndicator.onPageScrollStateChanged(0);
    }
}
