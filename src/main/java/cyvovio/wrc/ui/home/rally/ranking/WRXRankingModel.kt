/*
 * Adapts a rallycross ranking to the same RankingModel shape as the WRC model: a header chosen by
 * status, plus at most five rows. Its entries are already RankingItemModel values, so getRank
 * returns the stored object as it is rather than building a new one. Only the two header colors
 * are worked out ahead of time, in init.
 */
package cyvovio.wrc.ui.home.rally.ranking

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import java.util.Locale

import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.WRXRallyRanking

class WRXRankingModel(val context: Context, val ranking: WRXRallyRanking?) : RankingModel {

    private val colorGray: Int
    private val colorOrange: Int

    init {
        colorGray = ContextCompat.getColor(context, R.color.wrc_gray_dark)
        colorOrange = ContextCompat.getColor(context, R.color.wrc_orange)
    }

    override fun getStatus() = ranking?.status ?: ""

    override fun getHeaderText(): List<RankingHeaderView.Item> {
        // A null ranking yields no header chips, and its status is not read.
        val rankingImpl = ranking ?: return emptyList()
        return createHeader(rankingImpl.status, rankingImpl.stageData?.name, rankingImpl.stageData?.code)
    }

    override fun getRank(position: Int): RankingItemModel {
        // position is zero-based and is compared with each entry's one-based position, so 0 finds
        // position 1; when nothing matches, the placeholder row carries position 0 rather than the
        // position asked for.
        return (ranking?.entries?.firstOrNull { it.position == position + 1 })
                ?: RankingItemModel(0)
    }

    override fun rankCount(): Int {
        // Capped at five: eight entries report 5, three report 3, and a null ranking reports 0.
        return (ranking?.entries?.size ?: 0).let { if (it > 5) 5 else it }
    }

    private fun createHeader(status: String?, stageName: String?, stageCode: String? = null): List<RankingHeaderView.Item> {
        // Only the exact values "post", "live" and "pre" give items; any other status gives none.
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
        // Chips are built in display order: the stage name as a gray plain label and the stage
        // code as an orange-bordered tag, each only when non-empty, and then the live-timing tag,
        // which is always added.
        val items = mutableListOf<RankingHeaderView.Item>()

        if (!stageName.isNullOrEmpty()) {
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
