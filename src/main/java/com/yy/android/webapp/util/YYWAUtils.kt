/*
 * Provides helpers that parse a JSON file into a given class and turn a version string into a
 * number built from its digits.
 */
package com.yy.android.webapp.util

import android.text.TextUtils

import com.yy.android.library.kit.util.JSON
import com.yy.android.library.kit.util.SafeConvertUtils
import com.yy.android.library.kit.util.TextHandleUtils

import java.io.File

class YYWAUtils {
    companion object {
        fun <T> readJson(file: File?, objClass: Class<T>): T? {
            // A null or missing file returns null before any reading is attempted.
            if (file == null || !file.exists()) {
                return null
            }

            val json = TextHandleUtils.readFileToString(file.path)
            return JSON.fromJson(json, objClass)
        }

        /**
         * 从字符串中提取数字作为版本号，如 1.7.1 提取为 171，空串或 null 返回 0
         */
        fun parseVersionCode(strVersion: String?): Long {
            if (TextUtils.isEmpty(strVersion)) {
                return 0
            }

            val sb = StringBuilder()
            // Non-digit characters are dropped entirely, so "1.10" and "11.0" both give "110".
            for (char in strVersion?.toCharArray()?.iterator()!!) {
                if (Character.isDigit(char)) {
                    sb.append(char)
                }
            }
            val versionStr = sb.toString()

            // Leading zeros are stripped before conversion, so "0.1.2" becomes "12" and then 12; a
            // string with no digits passes an empty string to SafeConvertUtils.toLong.
            return SafeConvertUtils.toLong(versionStr.trimStart('0'))
        }
    }
}
