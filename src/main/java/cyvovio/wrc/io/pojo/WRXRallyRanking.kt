/*
 * Carries a ranking status, optional stage name and code, and rows that default to empty.
 */
package cyvovio.wrc.io.pojo

import cyvovio.wrc.ui.home.rally.ranking.RankingItemModel

class WRXRallyRanking(val status: String, val stageData: StageData?,
                      val entries: List<RankingItemModel> = emptyList()) {
    class StageData(val name: String = "", val code: String = "")
}
