package club.daltelio.events

/**
 * 更新购物车数量
 */
class UpdateCartCountEvent
