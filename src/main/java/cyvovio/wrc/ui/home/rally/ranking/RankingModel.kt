/*
 * Supplies a status string, a row count, rows by index and header items, which RankingView reads
 * to build its table.
 */
package cyvovio.wrc.ui.home.rally.ranking

interface RankingModel {
	fun getStatus(): String
	fun rankCount(): Int
	fun getRank(position: Int): RankingItemModel
	fun getHeaderText(): List<RankingHeaderView.Item>
}
