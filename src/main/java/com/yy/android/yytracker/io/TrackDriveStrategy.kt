/*
 * Describes a timed task for a driver: it runs as a Runnable after delayMillis and repeats every
 * periodMillis, and its tag defaults to the simple name of the implementing class.
 */
package com.yy.android.yytracker.io

/**
 * @def：间隔时间驱动策略的定义
 */
interface TrackDriveStrategy : Runnable {

    /**
     *  任务延迟执行的时间，单位 ms
     */
    val delayMillis: Long

    /**
     * 时间轮询的间隔时间
     */
    val periodMillis: Long

    /**
     * 动态策略 TAG 表示
     */
    val tag: String
        get() = getSimpleClassName()

    /**
     * 策略是否活跃
     */
    val isActive: Boolean

    /**
     * 默认返回实现类的简单类名
     */
    fun getSimpleClassName(): String {
        return javaClass.simpleName
    }
}
