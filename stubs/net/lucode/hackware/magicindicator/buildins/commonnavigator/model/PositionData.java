// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; com.github.hackware1993:MagicIndicator is not served):
// where one title sits in the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * The library's class also holds content bounds and centre helpers, and this stub has only the
 * outer box.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }
}
