/*
 * Holds plain data classes for rally standings and results, with no behaviour beyond what Kotlin
 * generates. Standings and Results both extend Data and so each carries a mutable status.
 * Standings nest as entries, then items, then driver, then nation. Results pair a stage with a
 * list of entries, each holding a driver, codriver and manufacturer.
 */
package cyvovio.wrc.io.pojo

class WRCRally {

    /**
     * status sits outside any primary constructor, so the generated equals, hashCode and toString
     * of Standings and Results ignore it.
     */
    abstract class Data {
        var status: String? = null
    }

    /**
     * entries and its items list are both nullable, so readers must check each level before
     * iterating.
     */
    data class Standings(val entries: WRCRally.Standings.Entries?) : WRCRally.Data() {
        data class Entries(val items: List<WRCRally.Standings.Item>?)
        data class Item(val id: Int, val driver: WRCRally.Standings.Driver, val position: Int,
                        val points: Int)

        data class Driver(val id: Int, val firstName: String, val lastName: String,
                          val nation: WRCRally.Standings.Nation?)

        data class Nation(val id: Int, val name: String, val isoNumCode: Int, val alpha2: String,
                          val alpha3: String, val ioc: String)
    }

    data class Results(val stageData: WRCRally.Results.Stage?, val entries: List<WRCRally.Results.Entry>?)
        : WRCRally.Data() {

        /**
         * Times are Long because Int milliseconds overflow past about 24.8 days.
         */
        data class Entry(
                val entryId: Int,
                val position: Int,
                val stageTimeMs: Long,
                val totalTimeMs: Long,
                val diffFirstMs: Long,
                val diffPrevMs: Long,
                val entryData: WRCRally.Results.Entry.Data) {

            /**
             * This Data is unrelated to WRCRally.Data and carries no status.
             */
            data class Data(val driver: WRCRally.Results.Person,
                            val codriver: WRCRally.Results.Person,
                            val manufacturer: WRCRally.Results.Manufacturer)
        }

        data class Person(
                val personId: Int,
                val country: WRCRally.Results.Country,
                val firstName: String,
                val lastName: String,
                val abbvName: String,
                val fullName: String,
                val code: String)

        data class Country(
                val countryId: Int,
                val name: String,
                val iso2: String,
                val iso3: String)

        data class Manufacturer(
                val manufacturerId: Int,
                val name: String,
                val logoFilename: String)

        data class Stage(
                val stageId: Int,
                val name: String?,
                val code: String?)
    }
}
