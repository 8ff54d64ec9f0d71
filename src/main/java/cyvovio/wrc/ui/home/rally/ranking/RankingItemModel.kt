/*
 * Holds one ranking row with its position, name, value and country code; the value defaults to
 * "-".
 */
package cyvovio.wrc.ui.home.rally.ranking

data class RankingItemModel(val position: Int,
                            val name: String="",
                            val value: String="-",
                            val countryAlpha3: String="")
