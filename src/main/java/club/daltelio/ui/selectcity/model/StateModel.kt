/*
 * Keeps the last StateResponse and derives from it the lists and lookups that the select-city
 * screen needs. setData must run first; until then every list is empty and getStateId throws. The
 * list getters return new sorted lists, and the indexer methods expect such a sorted list. The
 * lookup methods return a JsonObject whose state object holds an id and a name, with null values
 * when no state matched.
 */
package club.daltelio.ui.selectcity.model

import com.google.gson.JsonObject

class StateModel {

    private var stateResponse: StateResponse? = null

    fun setData(stateResponse: StateResponse) {
        this.stateResponse = stateResponse
    }

    fun getStateList(): List<String> {
        val stateList = arrayListOf<String>()
        stateResponse?.list?.forEach { item ->
            stateList.add(item.state.name)
        }
        // Sorted in natural string order, which is case-sensitive, so uppercase initials come
        // before lowercase ones.
        stateList.sort()
        return stateList
    }

    fun getAllCityList(): List<String> {
        val allCityList = arrayListOf<String>()
        stateResponse?.list?.forEach { item ->
            allCityList.addAll(item.cities)
        }
        allCityList.sort()
        return allCityList
    }

    fun getCityListWithState(stateId: Int): List<String> {
        val cityList = arrayListOf<String>()
        stateResponse?.list?.forEach { item ->
            if (stateId == item.state.id) {
                cityList.addAll(item.cities)
            }
        }
        cityList.sort()
        return cityList
    }


    fun getCifyByNameAndStateId(stateId: Int, cityName: String): JsonObject {
        var stateValue: StateItem? = null
        // A positive id picks the state directly. Zero or a negative id falls back to the state
        // that owns a city with exactly this name. When several states match, the last one wins,
        // because forEach does not stop early.
        if (stateId > 0) {
            stateResponse?.list?.forEach { item ->
                if (item.state.id == stateId) {
                    stateValue = item.state
                }
            }
        } else {
            stateResponse?.list?.forEach { item ->
                item.cities.forEach { city ->
                    if (city == cityName) {
                        stateValue = item.state
                    }
                }
            }
        }
        val jsonObject = buildStateJsonObject(stateValue)
        jsonObject.addProperty("city", cityName)
        return jsonObject
    }

    fun getStateByName(state: String): JsonObject {
        var stateEntity: StateItem? = null
        stateResponse?.list?.forEach { item ->
            if (item.state.name == state) {
                stateEntity = item.state
            }
        }
        return buildStateJsonObject(stateEntity)
    }

    fun getIndexerList(sortList: List<String>): String {
        val listIndex = StringBuilder()
        listIndex.append("#")
        sortList.forEach { state ->
            if (listIndex.last() != state[0]) {
                listIndex.append(state[0].toString())
            }
        }
        val indexerSb = StringBuilder()
        listIndex.forEach { letter ->
            indexerSb.append(letter.toString() + "\n")
        }
        return indexerSb.toString()
    }

    fun getIndexerPosition(sortList: List<String>, searchChar: String): Int {
        // Returns the first index whose initial equals searchChar. For Alba, Bern, Bolt and "B"
        // that index is 1, and a letter that is absent gives -1.
        sortList.forEachIndexed { index, s ->
            if (s[0].toString() == searchChar) {
                return index
            }
        }

        return -1;
    }

    fun getSearchResult(sortList: List<String>, searchStr: String): ArrayList<String> {
        var result = arrayListOf<String>()
        sortList.forEach { item ->
            if (item.toLowerCase().contains(searchStr.toLowerCase())) {
                result.add(item)
            }
        }
        return result
    }

    fun getStateId(position: Int): Int {
        // Indexes the response list in the order the server sent it. Throws when no data is set or
        // when the position is out of range.
        return stateResponse?.list?.get(position)?.state?.id!!
    }

    private fun buildStateJsonObject(stateVal: StateItem?): JsonObject {
        val jsonObject = JsonObject()
        val stateObject = JsonObject()
        stateObject.addProperty("id", stateVal?.id)
        stateObject.addProperty("name", stateVal?.name)
        jsonObject.add("state", stateObject)
        return jsonObject
    }

}
