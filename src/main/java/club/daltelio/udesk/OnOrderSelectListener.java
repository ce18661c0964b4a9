/*
 * Single-method callback that hands a chosen OrderMessage to its listener.
 */
package club.daltelio.udesk;

public interface OnOrderSelectListener {
    /**
     * 点击选择订单的回调
     *
     * @param orderMessage
     */
    void onOrderSelected(OrderMessage orderMessage);
}
