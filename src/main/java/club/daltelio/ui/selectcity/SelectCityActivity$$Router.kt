/*
 * Copies router parameters from a Bundle into the matching fields of a SelectCityActivity. bind
 * checks five keys in turn; a missing key leaves its field at the declared default, and a value of
 * the wrong type fails its cast, which is caught and printed so the remaining keys are still read.
 * A null bundle changes nothing.
 */
package club.daltelio.ui.selectcity

import android.os.Bundle
import club.daltelio.baselibrary.router.RouterManager
import club.daltelio.router.IRouter

class `SelectCityActivity$$Router`<T : SelectCityActivity> : IRouter<T> {

    override fun bind(activity: T, bundle: Bundle?) {
        if (bundle != null) {
            if (bundle.containsKey("router_page_name")) {
                try {
                    val obj = bundle.get("router_page_name")
                    RouterManager.castTo<Any?>(obj)
                    activity.pageName = obj as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (bundle.containsKey("country_id")) {
                try {
                    val obj = bundle.get("country_id")
                    RouterManager.castTo<Any?>(obj)
                    // A value stored as another type, such as a Long, or a null value throws here;
                    // the exception is caught and countryId keeps its default of 2.
                    activity.countryId = obj as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (bundle.containsKey("state_id")) {
                try {
                    val obj = bundle.get("state_id")
                    RouterManager.castTo<Any?>(obj)
                    activity.stateId = obj as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (bundle.containsKey("state_name")) {
                try {
                    val obj = bundle.get("state_name")
                    RouterManager.castTo<Any?>(obj)
                    activity.stateName = obj as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (bundle.containsKey("city_name")) {
                try {
                    val obj = bundle.get("city_name")
                    RouterManager.castTo<Any?>(obj)
                    activity.cityName = obj as String
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
