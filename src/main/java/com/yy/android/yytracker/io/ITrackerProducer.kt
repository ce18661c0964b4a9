package com.yy.android.yytracker.io

import java.util.ArrayList

/**
 * @def：生产者，产生埋点事件
 */
interface ITrackerProducer {

    /**
     * 产出一个埋点事件
     * @param key 事件的 key 值
     * @param value 事件的 value 值
     * @param tags 事件的标签数组
     * @param realTime 要求立即发出
     */
    fun produce(key: String, value: String, tags: ArrayList<String>?, highPriority: Boolean, realTime: Boolean)
}
