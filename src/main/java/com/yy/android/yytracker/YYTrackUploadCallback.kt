package com.yy.android.yytracker

import com.yy.android.yytracker.io.produce.db.TrackerLog

import java.util.ArrayList

/**
 * 上报回调
 */
interface YYTrackUploadCallback {
    /**
     * @param successList 上报成功的日志
     */
    fun onUploadResult(success: Boolean, successList: ArrayList<TrackerLog>?)
}
