/*
 * Adapts a WRC rally payload, either per-stage results or championship standings, into the header
 * chips and up to five rows that a ranking view reads through RankingModel. The status string
 * picks the header, while the runtime subtype of data picks how rows are built: results rows show
 * a formatted time and standings rows show points. Only the two colors resolved in init are
 * cached, and every other call re-reads data.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import java.util.Locale

import kotlin.math.roundToInt

import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.WRCRally

import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder

class WRCRankingModel(val context: Context, val data: WRCRally.Data?) : RankingModel {

    private val colorGray: Int
    private val colorOrange: Int

    init {
        colorGray = ContextCompat.getColor(context, R.color.wrc_gray_dark)
        colorOrange = ContextCompat.getColor(context, R.color.wrc_orange)
    }

    override fun getStatus() = data?.status ?: ""

    override fun getHeaderText(): List<RankingHeaderView.Item> {
        // Only results carry stage data, so for standings or null data the live header leaves out
        // the name and code chips.
        val stageName = (data as? WRCRally.Results)?.stageData?.name
        val stageCode = (data as? WRCRally.Results)?.stageData?.code
        return createHeader(data?.status, stageName, stageCode)
    }

    override fun getRank(position: Int): RankingItemModel {
        if (data is WRCRally.Results) {
            // Entries are matched by their one-based position field, not by list index, so
            // position 0 finds the entry whose position is 1.
            val item = data.entries?.firstOrNull { it.position == position + 1 }

            // The leader shows the total time and every other row shows the gap to the leader; a
            // missing value falls back to 0 ms.
            val time = if (position == 0) {
                formatFirst(item?.totalTimeMs ?: 0L)
            } else {
                formatDiffFirst(item?.diffFirstMs ?: 0L)
            }

            return if (item == null) {
                RankingItemModel(position)
            } else {
                RankingItemModel(
                    position = item.position,
                    name = item.entryData.driver.abbvName,
                    value = time,
                    countryAlpha3 = item.entryData.driver.country.iso3
                )
            }
        } else {
            if (data is WRCRally.Standings) {
                // Standings, unlike results, are read by list index.
                val item = data.entries?.items?.get(position)
                // A first name "Ann" and a last name "Berg" give "A. Berg"; a null or empty first
                // name leaves only the last name.
                val shortName = item?.driver?.firstName?.firstOrNull()?.toString()?.plus(". ")
                val name = if (shortName == null) item?.driver?.lastName else shortName + item?.driver?.lastName

                return if (item == null) {
                    RankingItemModel(position)
                } else {
                    RankingItemModel(
                        position = item.position,
                        name = name.orEmpty(),
                        value = "${item.points} PTS",
                        countryAlpha3 = item.driver.nation?.alpha3 ?: ""
                    )
                }
            }

            return RankingItemModel(position)
        }
    }

    /**
     * Results are checked first, and either kind is capped at five, so eight entries report 5 and
     * three report 3; any other payload reports 0.
     */
    override fun rankCount(): Int {
        (data as? WRCRally.Results)?.let {
            return (it.entries?.size ?: 0).let { if (it > 5) 5 else it }
        }

        (data as? WRCRally.Standings)?.let {
            return (it.entries?.items?.size ?: 0).let { if (it > 5) 5 else it }
        }

        return 0
    }

    private fun formatDiffFirst(diffFirstMs: Long): String {
        // Integer math rounds to the nearest tenth of a second: 83,449 ms + 50 = 83,499, / 100 =
        // 834, × 100 = 83,400 ms, which is 1 min, 23 s and 400 ms.
        val period = Duration((diffFirstMs + 50) / 100 * 100).toPeriod()
        // Zero hours and zero minutes are dropped along with their separators, so 83,400 ms prints
        // "01:23" but 5,300 ms prints only "05".
        val periodFormatter = PeriodFormatterBuilder()
                .printZeroNever().appendHours().appendSeparator(":")
                .printZeroNever().minimumPrintedDigits(2).appendMinutes()
                .appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendSeconds()
                .toFormatter()

        // tenths of a second (the time is rounded to them), appended only when non-zero
        val milliseconds = (period.millis / 100F).roundToInt()

        var timeString = periodFormatter.print(period)

        val milliString = ".$milliseconds"

        // For the example this adds ".4", giving "+01:23.4"; a gap of whole seconds gets no
        // fraction.
        timeString += if (milliseconds > 0) milliString else ""


        return "+$timeString"
    }

    private fun formatFirst(time: Long): String {
        val period = Duration((time + 50) / 100 * 100).toPeriod()

        // Hours always print and seconds have no minimum width, so 3,725,450 ms, rounded to
        // 3,725,500, prints "1:02:5" and then "1:02:5.5" once the tenths are added.
        val periodFormatter = PeriodFormatterBuilder()
                .printZeroAlways().appendHours().appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes()
                .appendSeparator(":")
                .printZeroAlways().appendSeconds()
                .toFormatter()

        val milliseconds = (period.millis / 100F).roundToInt()

        var timeString = periodFormatter.print(period)

        val milliString = ".$milliseconds"

        timeString += if (milliseconds > 0) milliString else ""

        return timeString
    }

    private fun createHeader(status: String?, stageName: String?, stageCode: String? = null): List<RankingHeaderView.Item> {
        // Only the exact lowercase values "post", "live" and "pre" produce items; null or any
        // other status gives none.
        return when (status) {
            "post" -> createPostHeader()
            "live" -> createLiveHeader(stageName, stageCode)
            "pre" -> createPreHeader()
            else -> emptyList()
        }
    }

    private fun createPostHeader(): List<RankingHeaderView.Item> {
        val text = context.getString(R.string.final_results).toUpperCase()

        val item = RankingHeaderView.Item(text = text,
                isTag = true,
                fillColor = Color.WHITE,
                borderColor = colorGray)

        return listOf(item)
    }

    private fun createLiveHeader(stageName: String?, stageCode: String?): List<RankingHeaderView.Item> {
        // Chips are added in display order: an optional stage name, an optional stage code with an
        // orange border, and then the live-timing tag, which is always added.
        val items = mutableListOf<RankingHeaderView.Item>()

        if (!stageName.isNullOrEmpty()) {
            // Unlike the tags, the stage name is a gray-filled plain label, and it also sets
            // tagTextColor.
            val nameItem = RankingHeaderView.Item(text = stageName,
                    isTag = false,
                    fillColor = colorGray,
                    borderColor = Color.WHITE,
                    tagTextColor = colorGray)

            items.add(nameItem)
        }

        if (!stageCode.isNullOrEmpty()) {

            val codeItem = RankingHeaderView.Item(text = stageCode,
                    isTag = true,
                    fillColor = Color.WHITE,
                    borderColor = colorOrange)

            items.add(codeItem)
        }

        val tagItem = RankingHeaderView.Item(text = context.getString(R.string.live_timing).toUpperCase(),
                isTag = true,
                fillColor = Color.WHITE,
                borderColor = colorGray)

        items.add(tagItem)

        return items
    }

    private fun createPreHeader(): List<RankingHeaderView.Item> {
        val text = context.getString(R.string.championship_standings).toUpperCase(Locale.getDefault())

        val item = RankingHeaderView.Item(text = text,
                isTag = true,
                fillColor = Color.WHITE,
                borderColor = colorGray)

        return listOf(item)
    }
}
