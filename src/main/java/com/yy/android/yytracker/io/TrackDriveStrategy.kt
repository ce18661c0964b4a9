package com.yy.android.yytracker.io

/**
 * @def：间隔时间驱动策略的定义
 */
interface TrackDriveStrategy : Runnable {

    /**
     *  任务延迟执行的时间，单位 ms
     */
    fun getDelayMillis(): Long

    /**
     * 时间轮询的间隔时间
     */
    fun getPeriodMillis(): Long

    /**
     * 动态策略 TAG 表示
     */
    fun getTag(): String

    /**
     * 策略是否活跃
     */
    fun isActive(): Boolean

    /**
     * 默认返回实现类的简单类名
     */
    fun getSimpleClassName(): String {
        // Uses the runtime class, so each implementation reports its own name.
        return javaClass.simpleName
    }
}
