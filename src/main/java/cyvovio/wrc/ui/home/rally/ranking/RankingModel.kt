package cyvovio.wrc.ui.home.rally.ranking

interface RankingModel {
	val status: String
	fun rankCount(): Int
	fun getRank(position: Int): RankingItemModel
	val headerText: List<RankingHeaderView.Item>
}
