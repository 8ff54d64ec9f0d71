/*
 * Turns a JSON rally payload string into a WRXRallyRanking. parse reads the top-level status and
 * uses it to pick one of three entry readers, then pairs the rows they return with an optional
 * stage display name and code. Each reader walks the "entries" array and builds rows of position,
 * name, a time or points text, and nationality, returned as a read-only list.
 */
package cyvovio.wrc.io.parser.json

import java.util.Collections

import cyvovio.wrc.io.pojo.WRXRallyRanking
import cyvovio.wrc.ui.home.rally.ranking.RankingItemModel

import org.json.JSONArray
import org.json.JSONObject

class WRXRallyDataParser(val data: String) {

    fun parse(): WRXRallyRanking {
        // Malformed text makes JSONObject throw here, so parse fails before anything is built.
        val dataObject = JSONObject(data)
        val entriesArray = dataObject.optJSONArray("entries")
        val status = dataObject.optString("status")
        // A missing status reads as an empty string. Like any unrecognised value, it gives an
        // empty row list, while the status itself is still passed to the result.
        val rallyResults = when (status) {
            "pre" -> parsePreRallyStandings(entriesArray)
            "live" -> parseLiveRallyResults(entriesArray)
            "post" -> parsePostRallyResults(entriesArray)
            else -> listOf()
        }
        // stageData stays null when the key is absent or is not an object.
        val stageData = dataObject.optJSONObject("stageData")?.let {
            WRXRallyRanking.StageData(it.optString("Display_Name"), it.optString("code"))
        }
        return WRXRallyRanking(status, stageData, rallyResults)
    }

    private fun parsePostRallyResults(entriesArray: JSONArray?): List<RankingItemModel> {
        return mutableListOf<RankingItemModel>().apply {
            // A missing entries array gives zero iterations and so an empty list. An element that
            // is not an object still adds a row, with position 0, empty name and nationality, and
            // a "-" time.
            for (i in 0 until (entriesArray?.length() ?: 0)) {
                val entryObject = entriesArray?.get(i) as? JSONObject
                val position = entryObject?.optInt("Event_Position") ?: 0
                val driver = entryObject?.optJSONObject("driver")
                val driverName = driver?.optString("Entrant_Name") ?: ""
                // The "-" fallback applies only when the entry is not an object. An object that
                // lacks the key yields optString's empty string instead.
                val timeMessage = entryObject?.optString("FI_SUM_Total") ?: "-"
                val nationality = driver?.optString("Entrant_Nationality_Short") ?: ""
                add(RankingItemModel(position, driverName, timeMessage, nationality))
            }
        }.let { Collections.unmodifiableList(it) }
    }

    /**
     * Live rows are built like post-rally rows, but the position and time come from the "Position"
     * and "Time_Total" fields.
     */
    private fun parseLiveRallyResults(entriesArray: JSONArray?): List<RankingItemModel> {
        return mutableListOf<RankingItemModel>().apply {
            for (i in 0 until (entriesArray?.length() ?: 0)) {
                val entryObject = entriesArray?.get(i) as? JSONObject
                val position = entryObject?.optInt("Position") ?: 0
                val driver = entryObject?.optJSONObject("driver")
                val driverName = driver?.optString("Entrant_Name") ?: ""
                val driverTime = entryObject?.optString("Time_Total") ?: "-"
                val nationality = driver?.optString("Entrant_Nationality_Short") ?: ""
                add(RankingItemModel(position, driverName, driverTime, nationality))
            }
        }.let { Collections.unmodifiableList(it) }
    }

    private fun parsePreRallyStandings(entriesArray: JSONArray?): List<RankingItemModel> {
        return mutableListOf<RankingItemModel>().apply {
            for (i in 0 until (entriesArray?.length() ?: 0)) {
                val entryObject = entriesArray?.get(i) as? JSONObject
                // Pre-rally entries carry the name and nationality directly on the entry, not
                // under a nested driver object.
                val position = entryObject?.optInt("WorldRX_Position") ?: 0
                val name = entryObject?.optString("Entrant_Name") ?: ""
                // A points value of 42 gives "42 PTS", and a present entry without a total gives
                // "- PTS".
                val points = entryObject?.optString("WorldRX_Points_Total", "-") + " PTS"
                val nationality = entryObject?.optString("Entrant_Nationality_Short") ?: ""
                add(RankingItemModel(position, name, points, nationality))
            }
        }.let { Collections.unmodifiableList(it) }
    }
}
