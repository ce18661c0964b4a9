/*
 * A static wrapper around the Emarsys SDK. setup configures the SDK from the Application, and
 * bindCustomer and setOneId attach a contact to the device. trackEvent takes an event name with a
 * loosely typed payload, turns the payload into a String, JSON text or a string map, and sends it
 * to one of the track*2 methods or to trackCustomEvent. Those methods check their input again and
 * then call the predict API or Emarsys directly. Every tracking method swallows exceptions, so a
 * bad payload drops the event without disturbing the caller; in debug builds it logs under the tag
 * "emarsys".
 */
package club.daltelio.baselibrary.third.emarsys

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.emarsys.Emarsys
import com.emarsys.config.EmarsysConfig
import com.yy.android.library.kit.util.JSON
import io.reactivex.schedulers.Schedulers

class EmarsysManager {

    companion object {
        /** debug-模式 */
        private val isDebug = AppUtils.isAppDebug()

        /** debug-print throwable */
        private fun logThrowable(throwable: Throwable?) {
            // Prints only when the build is debug and the callback delivered a non-null throwable;
            // a null argument stays silent.
            if (isDebug && null != throwable) {
                throwable.printStackTrace()
            }
        }

        /** debug-print error */
        private fun logError(error: Throwable?) {
            if (isDebug && null != error) {
                error.printStackTrace()
            }
        }

        /**
         * 初始化sdk，凭证是Application context
         */
        fun setup(app: Application) {
            // The config carries only the Application and the merchant id; nothing else is
            // customised here.
            val config = EmarsysConfig.Builder()
                    .application(app)
                    .merchantId("YOUR_MERCHANT_ID")
                    .build()

            Emarsys.setup(config)
        }

        /**
         * 绑定用户与设备
         * @param customerId 与后台约定的用户id
         */
        fun bindCustomer(customerId: String) {
            // The numeric first argument is passed to the SDK unchanged. Errors reported through
            // the completion callback are only printed in debug builds, never rethrown.
            Emarsys.setContact(3578, customerId) { throwable -> logError(throwable) }
            if (isDebug) {
                Log.i("emarsys", "bindCustomer, customerId = $customerId")
            }
        }

        /**
         * Binds the tracker's one-id as the contact; an empty one-id is ignored.
         */
        fun setOneId(oneId: String?) {
            // TextUtils.isEmpty is true for both null and "", so the !! below is reached only with
            // a non-empty string.
            if (!TextUtils.isEmpty(oneId)) {
                bindCustomer(oneId!!)
            }
        }

        /**
         * 跟踪deep link
         * @param activity 调用trackDeepLink的activity
         * @param intent 触发trackDeepLink的intent
         */
        @JvmStatic
        fun trackDeepLink(activity: Activity, intent: Intent) {
            Schedulers.io()
            try {
                if (isDebug) {
                    Log.i("emarsys", "trackDeepLink")
                }
                // Exceptions thrown synchronously by the SDK fall into the empty catch; errors
                // delivered later arrive through the callback.
                Emarsys.trackDeepLink(activity, intent) { ex: Throwable? -> logThrowable(ex) }
            } catch (e: Exception) {
            }
        }

        /**
         * 跟踪事件
         *
         * @param eventName
         * @param obj
         */
        fun trackEvent(eventName: String, obj: Any?) {
            // An empty name returns at once. The when has no else branch, so any name not listed
            // here is silently ignored.
            if (TextUtils.isEmpty(eventName)) return
            when (eventName) {
                "view" -> { // 访问商品详情页
                    if (obj is String) {
                        // A payload that is not a String is ignored, for example an Int item id.
                        trackItemView2(obj)
                    }
                }
                "cart" -> { // 向购物车添加商品
                    if (obj == null) return
                    // A String is assumed to already be a JSON array of EmarsysProductItem. Any
                    // other object is serialised, for example a List<EmarsysProductItem> becomes
                    // an array that trackCart2 parses back.
                    val itemsJson = when (obj) {
                        is String -> obj
                        else -> JSON.toJSONString(obj)
                    }
                    trackCart2(itemsJson)
                }
                "purchase" -> { // 购买确认页
                    if (obj is Map<*, *>) {
                        try {
                            // Unchecked cast: the key and value types are not verified here, so a
                            // mismatch can only surface later as an exception caught below.
                            val purchase = obj as Map<String, Any>
                            // For a null value, toString() returns the text "null". A map without
                            // "orderId" therefore yields "null" and is rejected by the next check.
                            val orderId = purchase["orderId"].toString()
                            if (TextUtils.isEmpty(orderId) || TextUtils.equals(orderId, "null")) {
                                return
                            }
                            val items = purchase["items"]
                            val itemsJson = when (items) {
                                is String -> items
                                else -> JSON.toJSONString(items)
                            }
                            // trackPurchase2 parses the items JSON; if that parsing throws, the
                            // purchase is dropped there.
                            trackPurchase2(orderId, itemsJson)
                        } catch (e: Exception) {
                        }

                    }
                }
                "category" -> { // 访问分类页
                    if (obj is String) {
                        trackCategoryView2(obj)
                    }
                }
                "searchTerm" -> { // 查询结果页
                    if (obj is String) {
                        trackSearchTerm2(obj)
                    }
                }
                "tag" -> { // 自定义埋点
                    if (obj is Map<*, *>) {
                        try {
                            val recommend = obj as Map<String, Any>
                            // The same rule as for purchases: a missing or null "eventName"
                            // becomes "null" and ends the call.
                            val eName = recommend["eventName"].toString()
                            if (TextUtils.isEmpty(eName) || TextUtils.equals(eName, "null")) {
                                return
                            }
                            // A non-map "attributes" value throws ClassCastException, and the
                            // catch below drops the whole event.
                            val attr = recommend["attributes"] as Map<*, *>?
                            var eAttr = mutableMapOf<String, String>()
                            if (attr != null) {
                                // Entries whose key is empty or "null" (including a null key) or
                                // whose value is null are skipped, and the other values are
                                // stringified. For example, {"a":1,"b":null,null:"x"} becomes
                                // {"a":"1"}.
                                for ((key, value) in attr) {
                                    val k = key.toString()
                                    val v = value
                                    if (TextUtils.isEmpty(k)
                                            || TextUtils.equals("null", k) || v == null) {
                                        continue
                                    }
                                    eAttr.put(k, v.toString())
                                }
                            }
                            // The cleaned map is never null here, although trackTag2 also accepts
                            // null.
                            trackTag2(eName, eAttr)
                        } catch (e: Exception) {
                        }

                    }
                }
                "custom" -> { // 自定义事件
                    // Parsed exactly like the "tag" branch, but sent through
                    // Emarsys.trackCustomEvent rather than the predict API.
                    if (obj is Map<*, *>) {
                        try {
                            val recommend = obj as Map<String, Any>
                            val eName = recommend["eventName"].toString()
                            if (TextUtils.isEmpty(eName) || TextUtils.equals(eName, "null")) {
                                return
                            }
                            val attr = recommend["attributes"] as Map<*, *>?
                            var eAttr = mutableMapOf<String, String>()
                            if (attr != null) {
                                for ((key, value) in attr) {
                                    val k = key.toString()
                                    val v = value
                                    if (TextUtils.isEmpty(k)
                                            || TextUtils.equals("null", k) || v == null) {
                                        continue
                                    }
                                    eAttr.put(k, v.toString())
                                }
                            }
                            trackCustomEvent(eName, eAttr)
                        } catch (e: Exception) {
                        }

                    }
                }
            }
        }

        /**
         * 跟踪浏览商品
         *
         * @param itemId 商品id
         */
        fun trackItemView2(itemId: String) {
            Schedulers.io()
            try {
                // An empty id returns before logging, so nothing is recorded, even in debug
                // builds.
                if (TextUtils.isEmpty(itemId)) return
                if (isDebug) {
                    Log.i("emarsys", "trackItemView, itemId = $itemId")
                }
                Emarsys.getPredict().trackItemView(itemId)
            } catch (e: Exception) {
            }
        }

        /**
         * 跟踪浏览分类
         *
         * @param categoryPath 分类路径
         */
        fun trackCategoryView2(categoryPath: String) {
            Schedulers.io()
            try {
                if (TextUtils.isEmpty(categoryPath)) return
                if (isDebug) {
                    Log.i("emarsys", "trackCategoryView, categoryPath = $categoryPath")
                }
                Emarsys.getPredict().trackCategoryView(categoryPath)
            } catch (e: Exception) {
            }
        }

        /**
         * 跟踪浏览购物车
         * @param productItemsJson json,item = EmarsysProductItem
         */
        fun trackCart2(productItemsJson: String) {
            Schedulers.io()
            try {
                // The text must be a JSON array whose elements map to EmarsysProductItem.
                // Malformed JSON throws and is swallowed, and a null result returns without
                // tracking.
                val cartItems = JSON.parseArray(productItemsJson, EmarsysProductItem::class.java)
                if (null == cartItems) return
                if (isDebug) {
                    Log.i("emarsys", "trackCart, productItems = $productItemsJson")
                }
                Emarsys.getPredict().trackCart(cartItems)
            } catch (e: Exception) {
            }
        }

        /**
         * 跟踪用户购物
         * @param productItemsJson json,item = EmarsysProductItem
         */
        fun trackPurchase2(orderId: String, productItemsJson: String) {
            Schedulers.io()
            try {
                val purchase = JSON.parseArray(productItemsJson, EmarsysProductItem::class.java)
                // orderId is checked again because this method is public and can be called
                // directly, not only through trackEvent.
                if (TextUtils.isEmpty(orderId) || null == purchase) return
                if (isDebug) {
                    Log.i("emarsys", "trackPurchase, productItems = $productItemsJson")
                }
                Emarsys.getPredict().trackPurchase(orderId, purchase)
            } catch (e: Exception) {
            }
        }

        /**
         * 跟踪搜索结果页
         */
        fun trackSearchTerm2(searchTerm: String) {
            Schedulers.io()
            try {
                if (TextUtils.isEmpty(searchTerm)) return
                if (isDebug) {
                    Log.i("emarsys", "trackSearchTerm, searchTerm = $searchTerm")
                }
                Emarsys.getPredict().trackSearchTerm(searchTerm)
            } catch (e: Exception) {
            }
        }

        /**
         * - 使用trackTag
         * @param eventName 事件名
         * @param eventAttributes 事件属性
         */
        fun trackTag2(eventName: String, eventAttributes: Map<String,String>?) {
            Schedulers.io()
            try {
                if (isDebug) {
                    Log.i("emarsys", "trackTag, eventName = $eventName, "
                            + "attributes = ${JSON.toJSONString(eventAttributes)}")
                }
                // eventAttributes is passed through as given, so it may be null when the method is
                // called directly.
                Emarsys.getPredict().trackTag(eventName, eventAttributes)
            } catch (e: Exception) {
            }
        }

        /**
         * 自定义事件
         * @param eventName 事件名
         * @param eventAttributes 事件属性
         */
        fun trackCustomEvent(eventName: String, eventAttributes: Map<String,String>?) {
            Schedulers.io()
            try {
                if (isDebug) {
                    Log.i("emarsys", "trackCustomEvent, eventName = $eventName, "
                            + "attributes = ${JSON.toJSONString(eventAttributes)}")
                }
                // Sent via Emarsys rather than getPredict(), unlike trackTag2.
                Emarsys.trackCustomEvent(eventName, eventAttributes)
            } catch (e: Exception) {
            }
        }
    }
}
