/*
 * Provides two device identifiers, cid and did, each created lazily and then memoised in a
 * companion field. getCid looks first in the in-memory cache, then in PreferenceStorageUtils, then
 * in a legacy cache file; a value found in that file is moved into preferences and the file is
 * deleted in the background. Only if all of these are empty does it call generateCid, which checks
 * its own preference key first. getDid follows the same pattern with a separate preference key.
 * When no usable Android ID exists, both fall back to a hashed random UUID, which is persisted so
 * later calls return the same value.
 */
package club.daltelio.baselibrary.user

import android.os.Build
import android.text.TextUtils
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.utils.FileUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.yy.android.library.kit.util.MD5Utils
import com.yy.android.library.kit.util.SharedPreferencesManager
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class ClientID {

    companion object {
        /**
         * An empty string means "not loaded yet"; both getters test for it before loading.
         */
        private var cid = ""
        private var did = ""

        private fun generateCid(): String {
            // This local cid shadows the field. If the preference already holds a value,
            // generation is skipped and that value is returned.
            var cid: String = SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).getString("b04e14b9e9a39a94")
            try {
                if (TextUtils.isEmpty(cid)) {
                    val androidId = DeviceUtils.getAndroidID()
                    // An Android ID that is empty or shorter than 6 characters counts as a
                    // failure. The thrown exception is caught below, which switches to a random
                    // id.
                    if (TextUtils.isEmpty(androidId) || androidId.length < 6) {
                        throw NullPointerException("getAndroidId failed")
                    }
                    // Build fields and the Android ID are joined with "." and hashed with
                    // MD5Utils.to16Lower. The same inputs always give the same cid.
                    cid = MD5Utils.to16Lower(Build.BRAND
                            .plus(".").plus(Build.MANUFACTURER)
                            .plus(".").plus(Build.MODEL)
                            .plus(".").plus(Build.BOARD)
                            .plus(".").plus(Build.CPU_ABI)
                            .plus(".").plus(Build.CPU_ABI2)
                            .plus(".").plus(Build.DISPLAY)
                            .plus(".").plus(Build.PRODUCT)
                            .plus(".").plus(Build.DEVICE)
                            .plus(".").plus(Build.ID)
                            .plus(".").plus(androidId))

                    SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).putString2("b04e14b9e9a39a94", cid)
                }
            } catch (e: Exception) {
                // Any exception in the block above, not just the Android ID check, ends up here.
                // The random value is written to the same key, so later calls reuse it.
                cid = MD5Utils.to16Lower(UUID.randomUUID().toString())
                SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).putString2("b04e14b9e9a39a94", cid)
            }

            return cid
        }

        private fun deleteCidFile() {
            FileUtil.deleteCacheFile("cidData.txt")
        }

        fun getCid(): String {
            if (TextUtils.isEmpty(cid)) {
                // After this step the field is empty only if PreferenceStorageUtils has no cid.
                cid = PreferenceStorageUtils.getInstance().cid
                if (TextUtils.isEmpty(cid)) {
                    val oldCid = FileUtil.readCacheFile("cidData.txt")
                    if (!TextUtils.isEmpty(oldCid)) {
                        cid = oldCid
                        PreferenceStorageUtils.getInstance().cid = cid
                        // The file is deleted off the calling thread, and only after its value is
                        // stored in PreferenceStorageUtils, so the value is never lost between the
                        // two steps.
                        Schedulers.io().scheduleDirect {
                            deleteCidFile()
                        }
                    } else {
                        // A generated cid ends up stored both under generateCid's own preference
                        // key and in PreferenceStorageUtils.
                        cid = generateCid()
                        PreferenceStorageUtils.getInstance().cid = cid
                    }
                }
            }
            return cid
        }

        fun getDid(): String {
            if (TextUtils.isEmpty(did)) {
                did = SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).getString("ad5f30d6eaf736b4")
                try {
                    if (TextUtils.isEmpty(did)) {
                        val androidId = DeviceUtils.getAndroidID()

                        // The same rule as for cid: an Android ID that is empty or shorter than 6
                        // characters leads to the random-UUID fallback.
                        if (TextUtils.isEmpty(androidId) || androidId.length < 6) {
                            throw NullPointerException("getAndroidId failed")
                        }

                        // Unlike cid, did keeps the raw Android ID without hashing it.
                        did = androidId
                        SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).putString2("ad5f30d6eaf736b4", did)
                    }
                } catch (e: Exception) {
                    did = MD5Utils.to16Lower(UUID.randomUUID().toString())
                    SharedPreferencesManager.getDefaultPreferencesWrap(Utils.getApp()).putString2("ad5f30d6eaf736b4", did)
                }
            }

            return did
        }
    }
}
